/*
 * Keeps one shared cached list of user adventures and answers queries over it: previews,
 * in-progress, completed and available lists, lookups by adventure and chapter id, and flags for a
 * recent completion, unlock or start. Cached entries are replaced through updateAdventure, and
 * recalculateProgress derives chapter unlocks, active challenges and percent done from the
 * completed challenge ids in each entry's progress. When a vintage is logged,
 * findMatchingChallenges checks active challenges against the wine's region, style, country, type
 * and grapes. completeMatchingChallenges then records each match locally and queues server updates
 * through saveProgress. Each method that iterates the cached list does so while holding the
 * instance's lock.
 */
package app.adventure.manager;

import android.graphics.Color;
import android.net.Uri;
import android.util.SparseArray;

import androidx.core.util.Pair;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.vivinomodels.Grape;
import com.android.soltator.databasemanager.vivinomodels.GrapeToVintage;
import com.android.soltator.databasemanager.vivinomodels.GrapeToVintageDao;
import com.android.soltator.databasemanager.vivinomodels.Region;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.vivino.jsonModels.UserRole;
import com.android.vivino.jsonModels.WineAdventure.Action;
import com.android.vivino.jsonModels.WineAdventure.Adventure;
import com.android.vivino.jsonModels.WineAdventure.Attribute;
import com.android.vivino.jsonModels.WineAdventure.Challenge;
import com.android.vivino.jsonModels.WineAdventure.Chapter;
import com.android.vivino.jsonModels.WineAdventure.Dependency;
import com.android.vivino.jsonModels.WineAdventure.Image;
import com.android.vivino.jsonModels.WineAdventure.Progress;
import com.android.vivino.jsonModels.WineAdventure.ProgressStatus;
import com.android.vivino.jsonModels.WineAdventure.Requirement;
import com.android.vivino.jsonModels.WineAdventure.Type;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.android.vivino.jsonModels.WineAdventure.UserAdventures;
import com.google.gson.reflect.TypeToken;
import com.soltator.android.CoreApplication;

import androidx.collection.LongSparseArray;

import app.config.RemoteConfigManager;
import app.config.RemoteFlag;

import adventure.sync.UpdateAdventureTask;

import app.db.DatabaseHelper;

import app.api.ApiProvider;

import app.analytics.MarketEvent.AnalyticsEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.commonmark.node.Document;
import org.commonmark.node.Link;
import org.commonmark.node.Node;
import org.commonmark.node.Paragraph;

import soltator.com.wine_adventure.models.ChapterContentItemBase;
import soltator.com.wine_adventure.models.Default;
import soltator.com.wine_adventure.models.Explore;
import soltator.com.wine_adventure.models.ExploreBand;
import soltator.com.wine_adventure.models.OneVintage;
import soltator.com.wine_adventure.models.TopListBand;

@SuppressWarnings({"unused", "TryFinallyCanBeTryWithResources"})
public class AdventureManager {

    public static AdventureManager instance;

    // Creates the instance lazily on first call and returns the same object afterwards, so all
    // callers share one cached adventure list.
    public static AdventureManager getInstance() {
        if (instance == null) {
            instance = new AdventureManager();
        }

        return instance;
    }

    // The code treats spanCount as the number of items, so positions past the last multiple of
    // four form a short final row that splits GRID_UNITS among its items. With spanCount 10 the
    // threshold is 7, so positions 8 and 9 get 24 / 2 = 12 units each and all others get 24 / 4 =
    // 6. With spanCount 8 no items are left over, so every position gets 6.
    public static int getSpanWidth(int position, int spanCount) {
        // Last row isn't guaranteed to be full. If it is not full, increase width of items on that row.
        int lastRowThreshold = ((spanCount / 4) * 4) - 1;
        if (position > lastRowThreshold) {
            int lastRowItemCount = spanCount - lastRowThreshold - 1;
            if (lastRowItemCount > 0) return GRID_UNITS / lastRowItemCount;
        }
        return GRID_UNITS / 4;
    }

    // 4! units, so a row divides evenly among 1 to 4 items.
    public static final int GRID_UNITS;
    static {
        // Runs once at class load, before getSpanWidth can be called, and yields 1 * 2 * 3 * 4 =
        // 24.
        int u = 1;
        for (int i = 1; i <= 4; i++) {
            u *= i;
        }
        GRID_UNITS = u;
    }

    // Orders by updatedAt with the newest first. Null entries, or entries without updatedAt, go
    // after all dated ones and tie with each other. Every sorted list the manager returns uses
    // this order.
    public static final Comparator<UserAdventure> UPDATED_AT_ORDER = (a1, a2) -> {
        if ((a1 == null || a1.updatedAt == null) && (a2 == null || a2.updatedAt == null)) return 0;
        else if (a2 == null || a2.updatedAt == null) return -1;
        else if (a1 == null || a1.updatedAt == null) return 1;
        else return a2.updatedAt.compareTo(a1.updatedAt);
    };

    // Entries stay in insertion order, and updateAdventure appends each replaced entry at the end,
    // so readers filter into fresh lists and sort or shuffle them rather than rely on this order.
    public final ArrayList<UserAdventure> adventures = new ArrayList<>();

    public synchronized void clear() {
        adventures.clear();
    }

    /**
     * Gets preview adventures from the internal cached list.
     */
    public synchronized List<UserAdventure> getPreviewAdventures() {
        List<UserAdventure> previews = new ArrayList<>(adventures.size());

        for (UserAdventure a : adventures) {
            if (Type.PREVIEW.equals(a.adventure.type)) {
                previews.add(a);
            }
        }

        // Shuffled on every call, so callers get the previews in a new random order each time and
        // must not keep positions between calls.
        Collections.shuffle(previews);

        return previews;
    }

    public List<UserAdventure> getInProgressAdventures() {
        return filterInProgress(adventures);
    }

    public List<UserAdventure> getCompletedAdventures() {
        return getCompletedSorted(adventures);
    }

    // Returns a new list and leaves the input order alone. Completion follows isCompleted, so a
    // preview counts only once its progress status is COMPLETED.
    public synchronized List<UserAdventure> getCompletedSorted(List<UserAdventure> list) {
        List<UserAdventure> completedAdventures = new ArrayList<>(list.size());

        for (UserAdventure a : list) {
            if (isCompleted(a)) {
                completedAdventures.add(a);
            }
        }

        Collections.sort(completedAdventures, UPDATED_AT_ORDER);

        return completedAdventures;
    }

    /**
     * Gets available user adventures based on current status, which are neither started nor
     * completed.
     */
    public synchronized List<UserAdventure> getAvailableAdventures() {
        List<UserAdventure> available = new ArrayList<>(adventures.size());

        for (UserAdventure a : adventures) {
            // Started or completed entries are dropped first, and then only the auto-activate and
            // available types pass, so an untouched preview never appears here.
            if (ProgressStatus.STARTED.equals(a.progress.status) || isCompleted(a)) {
                continue;
            }

            if (Type.AUTO_ACTIVATE.equals(a.adventure.type) || Type.AVAILABLE.equals(a.adventure.type)) {
                available.add(a);
            }
        }

        Collections.sort(available, UPDATED_AT_ORDER);

        return available;
    }

    // Uses the same test as getAvailableAdventures but stops at the first hit. The two must change
    // together, or the flag and the list will disagree.
    public synchronized boolean hasAvailableAdventures() {
        for (UserAdventure a : adventures) {
            if (ProgressStatus.STARTED.equals(a.progress.status) || isCompleted(a)) {
                continue;
            }

            if (Type.AUTO_ACTIVATE.equals(a.adventure.type) || Type.AVAILABLE.equals(a.adventure.type)) {
                return true;
            }
        }
        return false;
    }

    // Returns the first cached entry with this adventure id, or null when none is cached.
    public synchronized UserAdventure findUserAdventureById(long id) {
        for (UserAdventure a : adventures) {
            if (a.adventure.id == id) {
                return a;
            }
        }
        return null;
    }

    public synchronized Adventure findAdventureById(long id) {
        for (UserAdventure a : adventures) {
            if (a.adventure.id == id) {
                return a.adventure;
            }
        }

        return null;
    }

    // Keeps STARTED entries that isCompleted rejects, so a non-preview adventure whose completed
    // flag is set drops out even while its status is still STARTED. It filters whatever list is
    // passed in, not only the cache.
    public List<UserAdventure> filterInProgress(List<UserAdventure> list) {
        synchronized (this) {
            List<UserAdventure> activeAdventures = new ArrayList<>(list.size());

            for (UserAdventure a : list) {
                if (ProgressStatus.STARTED.equals(a.progress.status) && !isCompleted(a)) {
                    activeAdventures.add(a);
                }
            }

            Collections.sort(activeAdventures, UPDATED_AT_ORDER);

            return activeAdventures;
        }
    }

    // Searches only the adventure with the given id and passes over adventures whose chapters are
    // not loaded. Returns null when nothing matches.
    public Chapter findChapter(long adventureId, long chapterId) {
        synchronized (this) {
            for (UserAdventure a : adventures) {
                if (a.adventure.id != adventureId || a.adventure.chapters == null) {
                    continue;
                }

                for (Chapter c : a.adventure.chapters) {
                    if (c.id == chapterId) {
                        return c;
                    }
                }
            }
        }

        return null;
    }

    // The next chapter is the following entry in list order. With chapters [11, 12, 13], chapter
    // 12 gives 13, while chapter 13 or an unknown id gives null.
    public Chapter getNextChapter(long adventureId, long chapterId) {
        synchronized (this) {
            for (UserAdventure a : adventures) {
                if (a.adventure.id != adventureId || a.adventure.chapters == null) {
                    continue;
                }

                int count = a.adventure.chapters.size();
                for (int i = 0; i < count; i++) {
                    Chapter c1 = a.adventure.chapters.get(i);
                    if (c1.id == chapterId) {
                        if (i + 1 < count) {
                            return a.adventure.chapters.get(i + 1);
                        } else {
                            return null;
                        }
                    }
                }
            }
        }

        return null;
    }

    // Example: a chapter whose challenges were completed 2 seconds and an hour ago counts, one
    // with any undated challenge does not, and a chapter with no challenges never counts.
    public boolean hasRecentlyCompletedChallenge(Adventure a) {
        for (Chapter c : a.chapters) {
            // A chapter counts only if all its challenges have a completion date and one is recent.
            boolean recent = false;

            for (Challenge challenge : c.challenges) {
                Date completedDate = challenge.completedDate;
                if (completedDate == null) {
                    recent = false;
                    break;
                }

                if (isRecent(completedDate)) {
                    recent = true;
                }
            }

            if (recent) {
                return true;
            }
        }

        return false;
    }

    // unlockDate is stamped by recalculateProgress the first time a chapter has an active
    // challenge, so this detects a chapter unlocked within the last five seconds. A null
    // unlockDate is rejected by isRecent.
    public boolean hasUnlockedChapter(Adventure a) {
        for (Chapter c : a.chapters) {
            if (isRecent(c.unlockDate)) {
                return true;
            }
        }

        return false;
    }

    public boolean wasStartedRecently(Adventure a) {
        return a.startedAt != null && isRecent(a.startedAt);
    }

    // A date passes only if it is not in the future and is at most five seconds old: 3 seconds ago
    // passes, 6 seconds ago does not, and 1 second ahead does not. Null never passes.
    public boolean isRecent(Date date) {
        long now = System.currentTimeMillis();
        Calendar minus = Calendar.getInstance();
        minus.add(Calendar.SECOND, -5);

        return date != null && now >= date.getTime() && minus.getTime().getTime() <= date.getTime();
    }

    // Every requirement must pass, and an empty array passes. A vintage without a local wine
    // fails, as does any requirement without an attribute. Attributes with ordinals outside 0 to 4
    // are ignored.
    public boolean meetsRequirements(Requirement[] requirements, Vintage vintage) {
        Wine w = vintage.getLocal_wine();
        if (w == null) {
            return false;
        }

        for (Requirement requirement : requirements) {
            Attribute attribute = requirement.attribute;
            if (attribute == null) {
                return false;
            }

            switch (attribute.ordinal()) {
                // Ordinal 4 checks the wine's region id against integerValues, falling back to the
                // winery's region. Having no region at all fails.
                case 4:
                    List<Integer> region = requirement.integerValues;

                    Region r = w.getLocal_region();
                    if (r == null && w.getLocal_winery() != null) {
                        r = w.getLocal_winery().getLocal_region();
                    }

                    if (r == null) return false;

                    if (!region.contains(r.getId().intValue())) return false;

                    break;
                // Ordinal 0 needs the wine's style id to be in integerValues; a wine without a
                // style fails.
                case 0:
                    List<Integer> wineStyles = requirement.integerValues;

                    if (w.getStyle_id() == null || !wineStyles.contains(w.getStyle_id().intValue())) {
                        return false;
                    }

                    break;
                // Ordinal 2 prefers the country of the wine's region over the country of the
                // winery's region. If both are missing, the null country passes only when
                // stringValues holds null.
                case 2:
                    List<String> countries = requirement.stringValues;

                    String wineCountry = null;
                    if (w.getLocal_region() != null) {
                        wineCountry = w.getLocal_region().getCountry();
                    }

                    String wineryCountry = null;
                    if (w.getLocal_winery() != null && w.getLocal_winery().getLocal_region() != null) {
                        wineryCountry = w.getLocal_winery().getLocal_region().getCountry();
                    }

                    String country = wineCountry != null ? wineCountry : wineryCountry;

                    if (!countries.contains(country)) {
                        return false;
                    }

                    break;
                // Ordinal 1 looks for the number of the wine's type in integerValues.
                case 1:
                    List<Integer> wineTypes = requirement.integerValues;
                    if (!wineTypes.contains(w.getType_id().number())) {
                        return false;
                    }
                    break;
                // Ordinal 3 passes only when the vintage's grapes form a non-empty subset of
                // integerValues. The grapes come from this vintage's grape rows at 15 percent or
                // more. Example: rows of grape 5 at 80, grape 7 at 20 and grape 9 at 10 give [5,
                // 7], which passes against [5, 7, 12] and fails against [5].
                case 3:
                    new LongSparseArray<>(10);
                    List<Integer> grapeIds = null;

                    GrapeToVintageDao dao = DatabaseHelper.getGrapeToVintageDao();
                    QueryBuilder<GrapeToVintage> builder = dao.queryBuilder();
                    builder.where(GrapeToVintageDao.Properties.VintageId.eq(vintage.getId()));
                    List<GrapeToVintage> vg = builder.list();

                    if (vg != null && !vg.isEmpty()) {
                        for (GrapeToVintage g : vg) {
                            if (g.getPercentage() >= 15) {
                                if (grapeIds == null) {
                                    grapeIds = new ArrayList<>(vg.size());
                                }
                                grapeIds.add(g.getGrapeId().intValue());
                            }
                        }
                    }

                    // Reached when the vintage has no rows or none reaches the threshold, so every
                    // grape of the wine is used. A wine without grapes leaves the list empty,
                    // which fails below.
                    if (grapeIds == null) {
                        grapeIds = new ArrayList<>(w.getGrapeList().size());
                        for (Grape g : w.getGrapeList()) {
                            grapeIds.add(g.getId().intValue());
                        }
                    }

                    List<Integer> ids = requirement.integerValues;

                    boolean allUserGrapesExist = !grapeIds.isEmpty() && ids.containsAll(grapeIds);

                    if (!allUserGrapesExist) {
                        return false;
                    }

                    break;
                default:
                    break;
            }

        }

        return true;
    }

    // Completed either by progress status or by the completed flag that recalculateProgress sets;
    // the flag is ignored for previews.
    public static boolean isCompleted(UserAdventure ua) {
        return ProgressStatus.COMPLETED.equals(ua.progress.status) || (ua.adventure.completed && !Type.PREVIEW.equals(ua.adventure.type));
    }

    // Replaces the cached entry that has the same adventure id, or appends the entry when none
    // exists. If the incoming entry carries adventureDetails, the cached Adventure object is kept
    // together with its chapters, and only its challenge and vote counts are refreshed, while the
    // incoming progress is used. Image URIs are built before the entry is stored.
    public synchronized void updateAdventure(UserAdventure userAdventure) {
        for (UserAdventure a : adventures) {
            if (a.adventure.id == userAdventure.adventure.id) {
                if (userAdventure.adventure.adventureDetails != null) {
                    Adventure old = a.adventure;
                    Adventure a1 = userAdventure.adventure;
                    mergeAdventure(a1, old);
                    userAdventure.adventure = old;
                }

                // Removing inside the for-each is allowed only because the loop breaks right
                // after. Iterating further would throw ConcurrentModificationException.
                adventures.remove(a);
                break;
            }
        }

        parseImageUris(userAdventure);

        adventures.add(userAdventure);
    }

    // Copies the two counts from source into dest. For the cached entry with dest's id, it then
    // records each challenge's completedDate by challenge id, points the entry at dest and writes
    // the dates onto dest's challenges. Challenges whose id was not recorded get null. If the old
    // entry had no challenges at all, dest's dates stay untouched.
    public synchronized Adventure mergeAdventure(Adventure source, Adventure dest) {
        dest.challengesCount = source.challengesCount;
        dest.totalVotes = source.totalVotes;

        for (UserAdventure a : adventures) {
            if (a.adventure.id != dest.id) {
                continue;
            }

            SparseArray<Date> dates = new SparseArray<>();
            if (a.adventure.chapters != null) {
                for (Chapter c : a.adventure.chapters) {
                    if (c.challenges != null) {
                        for (Challenge challenge : c.challenges) {
                            dates.put(challenge.id, challenge.completedDate);
                        }
                    }
                }
            }

            // The dates were read from the previous object before this reassignment. When dest
            // already is the cached object, as it is from updateAdventure, they are written back
            // onto the same challenges.
            a.adventure = dest;

            if (dates.size() > 0 && a.adventure.chapters != null) {
                for (Chapter c : a.adventure.chapters) {
                    if (c.challenges != null) {
                        for (Challenge challenge : c.challenges) {
                            challenge.completedDate = dates.get(challenge.id);
                        }
                    }
                }
            }

            break;
        }

        return dest;
    }

    // For each match, stamps the completion time, adds the challenge id to local progress, queues
    // its upload and then queues a STARTED status. Unlocks and percentages are left for
    // recalculateProgress. Returns the pairs, which is empty when nothing matched.
    public ArrayList<Pair<UserAdventure, Challenge>> completeMatchingChallenges(Vintage vintage, Action action) {
        ArrayList<Pair<UserAdventure, Challenge>> relevantUserAdventures = findMatchingChallenges(vintage, action);

        new StringBuilder("relevant adventure count: ").append(relevantUserAdventures.size()).toString();

        if (!relevantUserAdventures.isEmpty()) {
            for (Pair<UserAdventure, Challenge> p : relevantUserAdventures) {
                UserAdventure userAdventure = p.first;

                Challenge challenge = p.second;
                challenge.completedDate = new Date();

                saveProgress(userAdventure, new Progress(challenge.id));

                startAdventure(p.first);
            }
        }

        return relevantUserAdventures;
    }

    // Yields at most one pair per adventure: the first active challenge, in chapter and challenge
    // order, whose action equals the given one and whose requirements the vintage meets. Only
    // challenges flagged active count, and recalculateProgress sets that flag.
    public synchronized ArrayList<Pair<UserAdventure, Challenge>> findMatchingChallenges(Vintage vintage, Action action) {
        ArrayList<Pair<UserAdventure, Challenge>> relevantUserAdventures = new ArrayList<>();

        for (UserAdventure a : adventures) {
            if (a.adventure.chapters == null) continue;

            boolean matches = false;

            for (Chapter c : a.adventure.chapters) {
                for (Challenge challenge : c.challenges) {
                    if (challenge.active && action.equals(challenge.action) && meetsRequirements(challenge.requirements, vintage)) {
                        matches = true;
                        relevantUserAdventures.add(new Pair<UserAdventure, Challenge>(a, challenge));
                        break;
                    }
                }

                if (matches) break;
            }
        }
        return relevantUserAdventures;
    }

    // Reads completion from progress.completed_challenge_ids, not from completedDate. The
    // adventure begins marked completed, and only an unfinished challenge clears the mark, so an
    // adventure with no chapters list, or with only empty chapters, stays completed. A chapter is
    // unlocked when all its dependency challenges are done, and its challenges are active when it
    // is unlocked and they are not done.
    public void recalculateProgress(UserAdventure userAdventure) {
        Date now = new Date();
        Adventure adventure = userAdventure.adventure;
        adventure.completed = true;

        if (adventure.chapters != null) {
            int allChallengesCount = 0;
            int completedChallenges = 0;

            for (Chapter c : adventure.chapters) {
                boolean unlocked = true;

                if (c.dependencies != null) {
                    for (Dependency dependency : c.dependencies) {
                        if (!hasCompletedChallenge(dependency.challengeId, userAdventure)) {
                            unlocked = false;
                            break;
                        }
                    }
                }

                c.unlocked = unlocked;

                allChallengesCount += c.challenges.size();

                for (Challenge challenge : c.challenges) {
                    boolean completed = hasCompletedChallenge(challenge.id, userAdventure);

                    challenge.active = c.unlocked && !completed;

                    if (challenge.active && c.unlockDate == null) {
                        c.unlockDate = new Date();
                    }

                    if (completed) {
                        completedChallenges++;
                        // startedAt takes the time of this recalculation, not the challenge's
                        // completion time, and it is set only once.
                        if (adventure.startedAt == null) {
                            adventure.startedAt = now;
                        }
                        adventure.started = true;
                    } else {
                        adventure.completed = false;
                    }
                }
            }

            if (allChallengesCount > 0) {
                // 2 of 3 challenges done gives 66.67, stored as 67. With no challenges the earlier
                // value is kept.
                adventure.completedProgress = Math.round((float) completedChallenges / allChallengesCount * 100F);
            }

            adventure.completedChallengesCount = completedChallenges;
            adventure.allChallengesCount = allChallengesCount;
        }
    }

    // Returns null when there is no colour list. An entry Color.parseColor cannot read is left at
    // 0, so indexes still line up with the input.
    public int[] parseColors(Adventure adventure) {
        List<String> colors = adventure.colors;
        int[] c = null;

        if (colors != null) {
            int count = colors.size();
            c = new int[count];

            for (int i = 0; i < count; i++) {
                try {
                    c[i] = Color.parseColor(colors.get(i));
                } catch (Exception e) {
                    // it's ok
                }
            }
        }

        return c;
    }

    // Flattens one level: each Paragraph node is replaced by its children, and every other top-level
    // node is kept in sibling order.
    public static List<Node> parseContentItems(String body) {
        List<Node> items = new ArrayList<>(10);

        org.commonmark.parser.Parser.Builder parser = org.commonmark.parser.Parser.builder();
        // Inline nodes, such as links inside a paragraph, become items of their own, so
        // parseChapterContent sees each link separately.
        Document document = (Document) parser.build().parse(body);

        Node node = document.getFirstChild();
        while (node != null) {
            if (node instanceof Paragraph) {
                Paragraph parent = (Paragraph) node;
                Node child = parent.getFirstChild();
                while (child != null) {
                    items.add(child);
                    child = child.getNext();
                }
            } else {
                items.add(node);
            }
            node = node.getNext();
        }

        return items;
    }

    // Reads a link's destination as JSON twice: first as the base to learn its type, then as the
    // matching subclass (0 Explore, 1 OneVintage, 2 TopListBand, 3 ExploreBand). Non-links,
    // unreadable JSON, a missing type or any other ordinal give a Default wrapping the node. The
    // cast to T is unchecked.
    public static <T extends ChapterContentItemBase> T parseChapterContent(Node node) {
        if (node instanceof Link) {
            String chapterContentJson = ((Link) node).getDestination();

            ChapterContentItemBase base = null;
            try {
                base = ApiProvider.gson.fromJson(chapterContentJson, ChapterContentItemBase.class);
            } catch (Exception e) {
                // it's ok
            }

            if (base == null || base.type == null) {
                return (T) new Default(node);
            }

            java.lang.reflect.Type type;
            switch (base.type.ordinal()) {
                case 0:
                    type = new TypeToken<Explore>() {}.getType();
                    break;
                case 1:
                    type = new TypeToken<OneVintage>() {}.getType();
                    break;
                case 2:
                    type = new TypeToken<TopListBand>() {}.getType();
                    break;
                case 3:
                    type = new TypeToken<ExploreBand>() {}.getType();
                    break;
                default:
                    return (T) new Default(node);
            }

            return ApiProvider.gson.fromJson(chapterContentJson, type);
        } else {
            return (T) new Default(node);
        }
    }

    // saveProgress merges only completed challenge ids locally, so the entry's progress status is
    // not changed here; STARTED is only queued for upload.
    public void startAdventure(UserAdventure a) {
        saveProgress(a, new Progress(ProgressStatus.STARTED));
    }

    public void voteAdventure(UserAdventure userAdventure) {
        saveProgress(userAdventure, new Progress(ProgressStatus.VOTED));
    }

    // Has the same local and queued effect as one match in completeMatchingChallenges, but without
    // the STARTED update.
    public void completeChallenge(UserAdventure userAdventure, Challenge challenge) {
        challenge.completedDate = new Date();
        saveProgress(userAdventure, new Progress(challenge.id));
    }

    // Returns false for a null user adventure or a missing id set.
    public static boolean hasCompletedChallenge(int id, UserAdventure userAdventure) {
        if (userAdventure != null && userAdventure.progress.completed_challenge_ids != null) {
            for (Integer i : userAdventure.progress.completed_challenge_ids) {
                if (i == id) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String getLogTag() {
        return "f";
    }

    // The array holds alternating keys and values for the analytics event.
    public static void trackChapterOpened(long adventureId, long chapterId) {
        CoreApplication.instance.onTaskEvent(AnalyticsEvent.ADVENTURE_CHAPTER_ACTION,
                new Serializable[]{"action", "open wine", "adventure_id", adventureId, "chapter_id", chapterId});
    }

    // Merges the new ids into local progress first, creating the set on first use, so
    // hasCompletedChallenge and recalculateProgress see them at once. The update is then queued in
    // the background with the adventure id and the progress as given. Progress that only carries a
    // status adds nothing locally.
    public final void saveProgress(UserAdventure a, Progress progress) {
        if (progress.completed_challenge_ids != null && !progress.completed_challenge_ids.isEmpty()) {
            if (a.progress.completed_challenge_ids == null) {
                a.progress.completed_challenge_ids = new HashSet<>();
            }

            a.progress.completed_challenge_ids.addAll(progress.completed_challenge_ids);
        }

        MainApplication.taskQueue.addJobInBackground(new UpdateAdventureTask(a.adventure.id, progress));
    }

    // Runs only while image is unset, so the URIs are built once from badgeImage and cardImage,
    // and later changes to those strings are not picked up.
    public void parseImageUris(UserAdventure userAdventure) {
        Adventure a = userAdventure.adventure;
        if (a.image == null) {
            a.image = new Image();
            a.image.badge = Uri.parse(a.badgeImage);
            a.image.card = Uri.parse(a.cardImage);
        }
    }

    // Results go only to the callback, sorted newest first, and the cached list is left unchanged.
    // The callback is never called on failure, on a non-successful response, on a null or empty list.
    public void fetchUserAdventures(long userId, final AdventureListCallback callback) {
        ApiProvider.getInstance().getApiService().getUserAdventures(userId)
                .enqueue(new Callback<UserAdventures>() {

                    @Override
                    public void onResponse(Call<UserAdventures> call, Response<UserAdventures> response) {
                        AdventureManager.getLogTag();

                        if (!response.isSuccessful()) return;

                        List<UserAdventure> userAdventures = response.body().adventures;
                        if (userAdventures == null) return;

                        for (UserAdventure a : userAdventures) {
                            parseImageUris(a);
                        }

                        // Sorted before the details arrive. Detail callbacks only fill in
                        // chapters, so the order still holds when the callback fires.
                        sortAdventures(userAdventures);

                        // The list has no chapters: each linked adventure's details are fetched and the
                        // user's progress in it counted, as the sync does for the own adventures;
                        // the callback gets the list once every answer is in.
                        int[] pending = {userAdventures.size()};
                        // The counter sits in a one-element array so the anonymous callbacks can
                        // decrement it. Entries without a details link count down at once, and if
                        // no entry has one, the callback fires inside this loop.
                        for (UserAdventure a : userAdventures) {
                            if (a.adventure.adventureDetails == null) {
                                if (--pending[0] == 0) callback.onAdventuresLoaded(userAdventures);
                                continue;
                            }
                            ApiProvider.getInstance().getGoRestApi().getAdventure(Uri.parse(a.adventure.adventureDetails)).enqueue(new Callback<Adventure>() {
                                @Override
                                public void onResponse(Call<Adventure> call, Response<Adventure> details) {
                                    if (details.isSuccessful() && details.body() != null) {
                                        // These entries are not in the cache, so recalculating
                                        // them changes only the list passed to the callback, using
                                        // each fetched entry's own progress.
                                        a.adventure.chapters = details.body().chapters;
                                        recalculateProgress(a);
                                    }
                                    if (--pending[0] == 0) callback.onAdventuresLoaded(userAdventures);
                                }

                                @Override
                                public void onFailure(Call<Adventure> call, Throwable t) {
                                    // A failed detail request still counts down, so it cannot hold
                                    // back the callback; that entry is delivered without fetched
                                    // chapters.
                                    if (--pending[0] == 0) callback.onAdventuresLoaded(userAdventures);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<UserAdventures> call, Throwable t) {
                        AdventureManager.getLogTag();
                    }
                });
    }

    // Sorts in place, newest updatedAt first.
    public final void sortAdventures(List<UserAdventure> userAdventures) {
        Collections.sort(userAdventures, UPDATED_AT_ORDER);
    }

    // Recomputes unlocks, active challenges and progress for every cached entry while holding the
    // lock.
    public synchronized void updateAllChapters() {
        for (UserAdventure a : adventures) {
            recalculateProgress(a);
        }
    }

    public interface AdventureListCallback {
        void onAdventuresLoaded(List<UserAdventure> userAdventures);
    }

    // Requires a current user whose vintage count is above 1; missing statistics mean false. Then
    // either the remote flag must equal 1, or the stored role names must include BETA or EMPLOYEE.
    // A user with a count of 1 never qualifies, whatever the roles.
    public static boolean isWineAdventureEnabled() {
        Set<String> roles = MainApplication.getPreferences().getStringSet("prefs_user_roles",
                null);
        boolean shouldBeShown = false;

        User user = MainApplication.getCurrentUser();
        if (user != null && user.getUserStatistics() != null && user.getUserStatistics().getUser_vintages_count() != null
                && user.getUserStatistics().getUser_vintages_count() > 1) {
            shouldBeShown = RemoteConfigManager.getInstance().getLong(RemoteFlag.wine_adventure) == 1
                    || (roles != null && (roles.contains(UserRole.Role.BETA.name()) || roles.contains(UserRole.Role.EMPLOYEE.name())));
        }

        return shouldBeShown;
    }
}
