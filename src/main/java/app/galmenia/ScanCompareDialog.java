package app.galmenia;

import android.content.Context;

import app.location.FeedSource;
import app.scan.ScanDialogBase;
import app.shared.band.BandClickHandler;

import e.m.a.g_2;

public class ScanCompareDialog extends ScanDialogBase {

	public ScanCompareDialog(Context ctx, g_2 band, FeedSource source, BandClickHandler callback) {
		// The callback is passed ahead of the source here.
		super(ctx, band, callback, source);
	}
}
