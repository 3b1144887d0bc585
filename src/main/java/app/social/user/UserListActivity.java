/*
 * Fills users from one of two sources chosen by the intent: stored users by id when an id array is
 * present, otherwise a backend call for followers or followings. Each row binds by user id and
 * gets a callback to showFollowAll, which redraws the list and sets the button's text. A click on
 * the button picks one of two bulk actions of UserViewHolder based on areAllUnfollowed, then
 * refreshes. users is changed only on the main thread, in onCreate and in the Retrofit callback,
 * which Android delivers there.
 */
package app.social.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiProvider;
import app.common.ErrorParser;
import app.db.DatabaseHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A list of users, one UserViewHolder row each, under a button that follows all of them (or, once
 * all are followed or requested, unfollows all). The users are a user's followers or followings,
 * loaded from the backend, or stored users given by id (friend suggestions).
 */
public class UserListActivity extends BaseActivity {

    /**
     * These are the intent extra keys; when EXTRA_USER_IDS is set, it takes precedence over the
     * other two.
     */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_FOLLOWERS = "followers";
    public static final String EXTRA_USER_IDS = "user_ids";

    public final List<User> users = new ArrayList<>();
    public RecyclerView list;
    public Button followAll;

    /** The followers (or, with followers false, the followings) of a user. */
    public static Intent follows(Context context, long userId, boolean followers) {
        return new Intent(context, UserListActivity.class).putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_FOLLOWERS, followers);
    }

    /** Stored users by id. */
    public static Intent of(Context context, long[] userIds) {
        return new Intent(context, UserListActivity.class).putExtra(EXTRA_USER_IDS, userIds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        list = findViewById(R.id.users);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<UserViewHolder>() {
            @Override
            public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false));
            }

            @Override
            public void onBindViewHolder(UserViewHolder holder, int position) {
                // The row gets the user's id and a callback to showFollowAll, through which it can
                // refresh the list and the button text.
                holder.bindById(UserListActivity.this, () -> showFollowAll(), users.get(position).getId(), null);
            }

            @Override
            public int getItemCount() {
                return users.size();
            }
        });
        followAll = findViewById(R.id.follow_all);
        followAll.setOnClickListener(v -> {
            // showFollowAll chooses the label with this same areAllUnfollowed test, so for a
            // non-empty list the label and the branch taken here come from one check.
            if (UserViewHolder.areAllUnfollowed(users)) {
                UserViewHolder.applyBulkFollowState(users, this);
            } else {
                UserViewHolder.applyBulkFollowToggle(users, this);
            }
            showFollowAll();
        });
        // Ids with no stored user are skipped, and the early return means no backend call is made
        // for this source.
        long[] ids = getIntent().getLongArrayExtra(EXTRA_USER_IDS);
        if (ids != null) {
            for (long id : ids) {
                User user = DatabaseHelper.getUserDao().load(id);
                if (user != null) users.add(user);
            }
            showFollowAll();
            return;
        }
        // Without a user id extra the id is 0, and without the followers flag the followers are
        // loaded.
        long userId = getIntent().getLongExtra(EXTRA_USER_ID, 0L);
        Call<List<UserBackend>> call = getIntent().getBooleanExtra(EXTRA_FOLLOWERS, true)
                ? ApiProvider.getApi().getFollowers(userId, 0, 200)
                : ApiProvider.getApi().getFollowing(userId, 0, 200, true);
        call.enqueue(new Callback<List<UserBackend>>() {
            @Override
            public void onResponse(Call<List<UserBackend>> call, Response<List<UserBackend>> response) {
                // An unsuccessful response, a failure, or an answer that arrives after the
                // activity began finishing leaves the list as it is.
                if (response.isSuccessful() && !isFinishing()) {
                    for (UserBackend user : response.body()) {
                        // Each backend user goes through ErrorParser.parseUser before it is read
                        // back from the user store by id; rows are appended in the order received.
                        ErrorParser.parseUser(user);
                        users.add(DatabaseHelper.getUserDao().load(user.getId()));
                    }
                    showFollowAll();
                }
            }

            @Override
            public void onFailure(Call<List<UserBackend>> call, Throwable t) {
            }
        });
    }

    /** Redraws the rows and names the button's next action. */
    void showFollowAll() {
        list.getAdapter().notifyDataSetChanged();
        // An empty list always shows the follow-all text, whatever areAllUnfollowed returns for
        // it.
        followAll.setText(UserViewHolder.areAllUnfollowed(users) && !users.isEmpty() ? R.string.user_unfollow_all : R.string.user_follow_all);
    }
}
