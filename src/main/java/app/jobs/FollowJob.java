package app.jobs;

import retrofit2.Response;

/**
 * Sends a follow change of the signed-in user to the backend: follow or request (the backend makes
 * a request of a follow of a user who is not public), unfollow or withdraw the request.
 */
public class FollowJob extends SoltatorJob {

    public enum Type {
        FOLLOW, UNFOLLOW, REQUESTED, UNREQUEST
    }

    public final long userId;
    public final Type type;

    public FollowJob(long userId, Type type) {
        super(1, "follow_" + userId);
        this.userId = userId;
        this.type = type;
    }

    @Override
    public void onRun() throws Throwable {
        Response<?> response = type == Type.FOLLOW || type == Type.REQUESTED
                ? getGoRestApi().followUser(userId).execute()
                : getGoRestApi().unfollowUser(userId).execute();
        if (!response.isSuccessful()) {
            throw new Throwable("Try again");
        }
    }
}
