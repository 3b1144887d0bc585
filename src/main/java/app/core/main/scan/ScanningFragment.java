package app.core.main.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import androidx.fragment.app.Fragment;

import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.othermodels.UploadStatus;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.soltator.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.adventure.manager.AdventureManager;
import app.core.main.share.UriUtils;
import com.android.soltator.activities.YourWineActivity;
import com.android.vivino.jsonModels.WineAdventure.Action;
import app.core.main.ui.events.PreviewTransitionEvent;
import app.core.main.ui.events.ScanErrorEvent;
import app.core.main.ui.events.ShareEvent;
import app.db.DatabaseHelper;
import app.jobs.events.ScanResultEvent;

/**
 * Shows the photo of a wine's label scan while its match is looked for, and tells the host how it
 * ends: a scan without a wine goes on to the unmatched preview (PreviewTransitionEvent), a failed
 * upload is an error (ScanErrorEvent), a matched one can be shared (ShareEvent) and leads on to the
 * user's wine (YourWineActivity); a match first completes the scan challenges it meets, shown in
 * their celebration. Waits for the scan's result (ScanResultEvent) while it is pending. The host
 * implements Listener.
 */
public class ScanningFragment extends Fragment {

    public interface Listener {
        void onScanCancelled();

        File getFile();

        void onScanStarted();
    }

    public UserVintage vintage;
    public Listener listener;
    public boolean scanning;
    /** The match was seen once (its challenges completed). */
    public boolean matched;
    private View progress, share, yourWine;

    /** preview: show the stored photo; shareable: offer sharing once matched. */
    public static ScanningFragment newInstance(UserVintage vintage, boolean preview, boolean shareable) {
        ScanningFragment fragment = new ScanningFragment();
        Bundle args = new Bundle();
        args.putLong("local_wine_id", vintage.getLocal_id());
        args.putBoolean("preview", preview);
        args.putBoolean("shareable", shareable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) listener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanning, container, false);
        vintage = DatabaseHelper.getUserVintageDao().load(getArguments().getLong("local_wine_id"));
        if (getArguments().getBoolean("preview") && vintage.getLabelScan() != null) {
            Picasso.get().load(UriUtils.fromPath(vintage.getLabelScan().getImage_path())).into((ImageView) view.findViewById(R.id.scan_image));
        }
        progress = view.findViewById(R.id.scan_progress);
        share = view.findViewById(R.id.scan_share);
        yourWine = view.findViewById(R.id.scan_your_wine);
        yourWine.setOnClickListener(v -> startActivity(new Intent(getActivity(), YourWineActivity.class).putExtra("local_wine_id", vintage.getLocal_id())));
        view.findViewById(R.id.scan_cancel).setOnClickListener(v -> listener.onScanCancelled());
        share.setOnClickListener(v -> {
            com.android.soltator.databasemanager.vivinomodels.Vintage wine = vintage.getVintage_id() == null ? null : DatabaseHelper.getVintageDao().load(vintage.getVintage_id());
            String name = wine != null ? wine.getName() : null;
            EventBus.getDefault().post(new ShareEvent(getActivity(), vintage, name, name, null));
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        scanning = true;
        EventBus.getDefault().register(this);
        listener.onScanStarted();
        // After the host's own start, so it hears what the check posts.
        getView().post(this::check);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** Stops showing the scan as running. */
    public void stopScanning() {
        scanning = false;
        progress.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanResultEvent event) {
        LabelScan scan = vintage.getLabelScan();
        if (scan != null && scan.getLocal_id().equals(event.localId)) {
            scan.refresh();
            check();
        }
    }

    void check() {
        LabelScan scan = vintage.getLabelScan();
        if (!scanning || scan == null) return;
        if (scan.getUpload_status() == UploadStatus.Failed || scan.getMatch_status() == MatchStatus.Offline) {
            EventBus.getDefault().post(new ScanErrorEvent(getString(R.string.oops_error)));
        } else if (scan.getMatch_status() == MatchStatus.Failed) {
            EventBus.getDefault().post(new PreviewTransitionEvent(new Intent().putExtra("local_wine_id", vintage.getLocal_id()), null));
        } else if (scan.getMatch_status() == MatchStatus.Matched) {
            stopScanning();
            share.setVisibility(getArguments().getBoolean("shareable") ? View.VISIBLE : View.GONE);
            yourWine.setVisibility(View.VISIBLE);
            vintage.refresh();
            if (!matched && vintage.getLocal_vintage() != null) {
                YourWineActivity.celebrate(getActivity(), AdventureManager.getInstance().completeMatchingChallenges(vintage.getLocal_vintage(), Action.SCAN));
            }
            matched = true;
        }
    }
}
