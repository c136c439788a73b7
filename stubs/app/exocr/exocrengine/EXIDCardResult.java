/*
 * Stand-in for the exocr ID-card OCR engine's result type (a vendor library with a native
 * engine that cannot be had here): the fields of the card the engine recognised.
 */
package exocr.exocrengine;

public class EXIDCardResult {
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String cardnum;
    public String office;
    public String validdate;
}
