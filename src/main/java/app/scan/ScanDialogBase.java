package app.scan;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentManager;

import app.location.FeedSource;
import app.vintage.band.ui.listener.BandClickHandler;

/** Base of the dialogs over scan results: keeps what opening a wine from them needs. */
public class ScanDialogBase extends AppCompatDialog {
    public final FragmentManager fragmentManager;
    public final BandClickHandler clickHandler;
    public final FeedSource source;

    public ScanDialogBase(Context context, FragmentManager fragmentManager, BandClickHandler clickHandler, FeedSource source) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.clickHandler = clickHandler;
        this.source = source;
    }
}
