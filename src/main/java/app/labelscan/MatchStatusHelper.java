package app.labelscan;

import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.soltator.android.R;

/** What a label scan's match status tells the user. */
public class MatchStatusHelper {

    /** The text shown for a status (a string resource). */
    public static class Result {
        public final int text;

        Result(int text) {
            this.text = text;
        }
    }

    public static Result getResult(MatchStatus status, LabelScan scan) {
        switch (status) {
            case Matched:
                return new Result(R.string.match_status_matched);
            case Failed:
                return new Result(R.string.match_status_failed);
            case Offline:
            case RetryFailedUpload:
                return new Result(R.string.match_status_waiting);
            default:
                return new Result(R.string.match_status_analyzing);
        }
    }
}
