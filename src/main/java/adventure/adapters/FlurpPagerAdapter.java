/*
 * Turns each adventure in the list into one pager page, using userAdventures, flurpTypes and the
 * position they share. getItem copies the page's type, progress and adventure id into a Bundle,
 * and Page builds its views only from those arguments. Because of that, FragmentStatePagerAdapter
 * can rebuild a page from saved state without this adapter's lists. Both buttons on a page work
 * through the hosting FlurpActivity.
 */
package adventure.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.vivino.jsonModels.WineAdventure.Challenge;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.soltator.android.R;

import java.util.ArrayList;

import soltator.com.wine_adventure.activities.AdventureActivity;
import soltator.com.wine_adventure.activities.FlurpActivity;
import soltator.com.wine_adventure.models.FlurpType;

/**
 * One celebration page per adventure: what was reached, the adventure's progress, a button that
 * leads on to the adventure's screen and one that closes the celebration.
 */
public class FlurpPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Sets the page count, so flurpTypes must have at least as many entries, read at the same
     * positions.
     */
    public final ArrayList<UserAdventure> userAdventures;
    public final ArrayList<Challenge> challenges;
    public final ArrayList<FlurpType> flurpTypes;
    public final boolean fromFab;

    public FlurpPagerAdapter(FragmentManager fragmentManager, ArrayList<UserAdventure> userAdventures,
                             ArrayList<Challenge> challenges, ArrayList<FlurpType> flurpTypes, boolean fromFab) {
        // With this behaviour only the page on screen is resumed; the pages next to it stay
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.userAdventures = userAdventures;
        this.challenges = challenges;
        this.flurpTypes = flurpTypes;
        this.fromFab = fromFab;
    }

    @Override
    public int getCount() {
        return userAdventures.size();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Only serializable and primitive values go into the arguments, so a page restored after
        // process death still has its data.
        args.putSerializable("type", flurpTypes.get(position));
        args.putInt("progress", userAdventures.get(position).adventure.completedProgress);
        args.putLong("adventure", userAdventures.get(position).adventure.id);
        Page page = new Page();
        page.setArguments(args);
        return page;
    }

    /** A celebration page. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.flurp_page, container, false);
            FlurpType type = (FlurpType) getArguments().getSerializable("type");
            // ADVENTURE_COMPLETED and CHAPTER_UNLOCKED each get their own title; any other type,
            // null included, falls back to the challenge-completed title.
            int title = type == FlurpType.ADVENTURE_COMPLETED ? R.string.flurp_adventure_completed
                    : type == FlurpType.CHAPTER_UNLOCKED ? R.string.flurp_chapter_unlocked : R.string.flurp_challenge_completed;
            ((TextView) view.findViewById(R.id.flurp_title)).setText(title);
            ((TextView) view.findViewById(R.id.flurp_progress)).setText(getString(R.string.profile_adventure_progress,
                    getArguments().getInt("progress")));
            // The host must be a FlurpActivity, or this cast fails on the tap.
            view.findViewById(R.id.flurp_button).setOnClickListener(v -> ((FlurpActivity) getActivity()).finishWithResult());
            // Hands the tapped view to transitionToActivity together with an intent that carries
            // the adventure id under ARG_ADVENTURE_ID.
            view.findViewById(R.id.flurp_open).setOnClickListener(v -> ((FlurpActivity) getActivity()).transitionToActivity(v,
                    new Intent(getActivity(), AdventureActivity.class).putExtra("ARG_ADVENTURE_ID", getArguments().getLong("adventure"))));
            return view;
        }
    }
}
