package app.social.user;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.soltator.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Social rows. */
@RunWith(RobolectricTestRunner.class)
public class UserViewHolderTest {

    private FragmentActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void wineStyleRowShowsTheLevelName() {
        WineStyleViewHolder holder = new WineStyleViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_wine_style, new FrameLayout(activity), false));
        UserWineStyle style = new UserWineStyle();
        style.setLevel_id(3L);
        holder.bind(style);
        assertEquals(activity.getString(R.string.wine_style_level_expert_description), holder.levelView.getText().toString());
        style.setLevel_id(9L);
        holder.bind(style);
        assertEquals(View.GONE, holder.levelView.getVisibility());
    }
}
