/*
 * Stand-in for the exocr ID-card OCR engine's result type (a vendor library with a native
 * engine that cannot be had here): the fields of the card the engine recognised.
 */
package exocr.exocrengine;

public class EXIDCardResult {
    public String name;
    public String cardnum;
}
