/*
 * A scan dialog that hands its context, fragment manager, click handler and feed source to
 * ScanDialogBase, swapping the last two arguments' order.
 */
package app.galmenia;

import android.content.Context;

import app.location.FeedSource;
import app.scan.ScanDialogBase;
import app.vintage.band.ui.listener.BandClickHandler;

import androidx.fragment.app.FragmentManager;

public class ScanCompareDialog extends ScanDialogBase {

	public ScanCompareDialog(Context ctx, FragmentManager band, FeedSource source, BandClickHandler callback) {
		super(ctx, band, callback, source);
	}
}
