package app.adventure.manager;

import com.android.vivino.jsonModels.WineAdventure.UserAdventure;

import java.util.ArrayList;

import soltator.com.wine_adventure.models.FlurpType;

/** What each celebration page celebrates, in the order of the adventures. */
public class FlurpTypeMapper {

    /** Adventure completed, else a chapter just unlocked, else a challenge completed. */
    public static ArrayList<FlurpType> map(ArrayList<UserAdventure> userAdventures) {
        ArrayList<FlurpType> types = new ArrayList<>(userAdventures.size());
        for (UserAdventure userAdventure : userAdventures) {
            if (AdventureManager.isCompleted(userAdventure)) {
                types.add(FlurpType.ADVENTURE_COMPLETED);
            } else if (userAdventure.adventure.chapters != null && AdventureManager.getInstance().hasUnlockedChapter(userAdventure.adventure)) {
                types.add(FlurpType.CHAPTER_UNLOCKED);
            } else {
                types.add(FlurpType.CHALLENGE_COMPLETED);
            }
        }
        return types;
    }
}
