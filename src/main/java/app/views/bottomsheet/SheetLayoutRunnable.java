package app.views.bottomsheet;

/** Shows the sheet once its anchor is laid out. */
public class SheetLayoutRunnable implements Runnable {
    private final PickerSheet sheet;

    public SheetLayoutRunnable(PickerSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void run() {
        sheet.showAtAnchor();
    }
}
