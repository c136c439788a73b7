/*
 * Stand-in for the exocr ID-card OCR engine (native, camera based, cannot run here): it reports
 * the card fields of the card image the run hands it with handCard; with no card it fails (null).
 */
package exocr.exocrengine;

public final class EXOCREngine {
    private static EXIDCardResult sCard;

    private EXOCREngine() {
    }

    /** The card the camera would see next. */
    public static synchronized void handCard(EXIDCardResult card) {
        sCard = card;
    }

    /** Recognises the card in view: its fields, or null when nothing was recognised. */
    public static synchronized EXIDCardResult recoIDCard() {
        EXIDCardResult card = sCard;
        sCard = null;
        return card;
    }
}
