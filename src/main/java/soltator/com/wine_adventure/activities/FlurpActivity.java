/*
 * Shows a full-screen celebration that pages through one or more user adventures with their
 * challenges, tinting the background from each adventure's colours and playing confetti. onCreate
 * reads parallel adventure and challenge lists from the intent and builds or restores the
 * FlurpType list. It then wires a ViewPager and slides a ScrollView to reveal the content. The
 * scroll position controls dismissal: returning to the padding offset, or passing a nonzero
 * scrollLimit, finishes with RESULT_CANCELED. transitionToActivity and onActivityResult grow and
 * then shrink the scroll padding around a child screen launched with FLURP_CODE, after which this
 * screen finishes with RESULT_OK.
 */
package soltator.com.wine_adventure.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import com.android.vivino.jsonModels.WineAdventure.Challenge;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.android.vivino.views.ViewUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.BaseActivity;
import com.soltator.android.R;

import app.api.ApiProvider;
import com.github.jinatonic.confetti.ConfettiManager;
import app.analytics.MarketEvent.AnalyticsEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.adventure.manager.AdventureManager;
import app.adventure.manager.ConfettiAnimator;
import app.adventure.manager.FlurpTypeMapper;

import adventure.animation.FlurpAnimationListener;
import adventure.adapters.FlurpPagerAdapter;

import soltator.com.wine_adventure.models.FlurpType;

public class FlurpActivity extends BaseActivity {

    public static final String FLURP_TAG = FlurpActivity.class.getSimpleName();

    /**
     * Request code passed by transitionToActivity and matched in onActivityResult.
     */
    public static final int FLURP_CODE = 666;

    /**
     * Static, so it outlives any single instance; when it is set before onCreate it becomes the
     * static page background, and onDestroy recycles and clears it.
     */
    public static Bitmap backgroundBitmap;

    public ScrollView scrollView;

    public View staticPage;

    /**
     * Window root whose solid colour follows the second colour of the current gradient.
     */
    public ViewGroup rootView2;

    /**
     * Zero disables the upper-limit exit check in the scroll listener.
     */
    public int scrollLimit;

    public final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    /**
     * Saved in onSaveInstanceState and reused in onCreate, so a recreated screen keeps the same
     * types instead of mapping them again.
     */
    public ArrayList<FlurpType> flurpTypes;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flurp);

        //root view for coloring the background
        rootView2 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getRootView();

        // Both lists are indexed by page position, so challenges needs at least as many entries as
        // userAdventures.
        final ArrayList<UserAdventure> userAdventures = (ArrayList<UserAdventure>) getIntent().getSerializableExtra("ARG_WINE_USER_ADVENTURE");
        final ArrayList<Challenge> challenges = (ArrayList<Challenge>) getIntent().getSerializableExtra("ARG_CHALLENGE");
        final boolean fromFab = getIntent().getBooleanExtra("ARG_FAB", false);

        // With a missing or empty list the screen closes at once: debug builds log and close with
        // no result set, other builds set RESULT_OK first.
        if (userAdventures == null || userAdventures.isEmpty() || challenges == null || challenges.isEmpty()) {
            if (ApiProvider.debug) {
                Log.w(FLURP_TAG, "No user adventure or challenge passed!");
                supportFinishAfterTransition();
                return;
            } else {
                setResult(RESULT_OK);
                supportFinishAfterTransition();
                return;
            }

        }
        if (savedInstanceState != null && savedInstanceState.containsKey("flurp types")) {
            flurpTypes = (ArrayList<FlurpType>) savedInstanceState.getSerializable("flurp types");
        }
        if (flurpTypes == null) {
            flurpTypes = FlurpTypeMapper.map(userAdventures);
        }
        staticPage = this.findViewById(R.id.static_page);
        scrollView = (ScrollView) this.findViewById(R.id.scroll_view);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.flurp_view_pager);

        final ViewGroup confettiContainer = (ViewGroup) findViewById(R.id.confetti_container);
        final FlurpPagerAdapter adapter = new FlurpPagerAdapter(getSupportFragmentManager(), userAdventures, challenges, flurpTypes, fromFab);
        viewPager.setAdapter(adapter);

        final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        if (userAdventures.size() > 1) {
            indicator.setFillColor(ContextCompat.getColor(this, R.color.white_text_50));
            indicator.setPageColor(ContextCompat.getColor(this, R.color.white_text_50));
            indicator.setViewPager(viewPager);

            // Holds one colour pair per adventure, in page order, so page i blends from
            // gradients[i].
            final List<Pair<Integer, Integer>> gradients = new ArrayList<>(userAdventures.size());
            for (final UserAdventure userAdventure : userAdventures) {
                final int[] colors = AdventureManager.getInstance().parseColors(userAdventure.adventure);
                gradients.add(new Pair<>(colors[0], colors[1]));
            }

            applyGradient(gradients.get(0), confettiContainer);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

                    // While dragging from page position toward position + 1, both colours are
                    // blended by positionOffset; for example, an offset of 0.25 gives colours a
                    // quarter of the way to the next page. On the last page the final pair is
                    // drawn unblended.
                    if (position < adapter.getCount() - 1 && position < gradients.size() - 1) {
                        final Pair<Integer, Integer> startPair = gradients.get(position);
                        final Pair<Integer, Integer> endPair = gradients.get(position + 1);

                        final int startLeft = (Integer) colorEvaluator.evaluate(positionOffset, startPair.first, endPair.first);
                        final int endLeft = (Integer) colorEvaluator.evaluate(positionOffset, startPair.second, endPair.second);

                        final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startLeft, endLeft});
                        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                        gd.setGradientRadius(ViewUtils.dipToPixelNew(FlurpActivity.this, 200f));
                        gd.setGradientCenter(0.5F, 0.1F);
                        confettiContainer.setBackground(gd);
                        // The root takes the blended second colour, so the area outside the radial
                        // gradient matches its edge.
                        rootView2.setBackgroundColor(endLeft);

                    } else {
                        applyGradient(gradients.get(gradients.size() - 1), confettiContainer);
                    }
                }

                @Override
                public void onPageSelected(int i) {
                    // challenges and flurpTypes are read at the same index as the page, so both
                    // lists must be as long as userAdventures.
                    trackFlurpShown(userAdventures.get(i), challenges.get(i), flurpTypes.get(i), i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        } else {
            // A single adventure gets a fixed gradient with no page listener and no indicator.
            indicator.setVisibility(View.GONE);
            final UserAdventure userAdventure = userAdventures.get(0);
            final int[] colors = AdventureManager.getInstance().parseColors(userAdventure.adventure);
            final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{colors[0], colors[1]});
            gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            gd.setGradientRadius(ViewUtils.dipToPixelNew(FlurpActivity.this, 200f));
            gd.setGradientCenter(0.5F, 0.1F);
            confettiContainer.setBackground(gd);
            rootView2.setBackgroundColor(colors[1]);
        }

        if (backgroundBitmap != null) {
            staticPage.setBackground(new BitmapDrawable(getResources(), backgroundBitmap));
        }

        // A tap acts like back, which scrolls to the padding offset and lets the scroll listener
        // close the screen.
        staticPage.setOnClickListener(v -> onBackPressed());

        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        if (Build.VERSION.SDK_INT >= 21) {
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // For example, scrollY equal to paddingTop closes with RESULT_CANCELED. At 0 the pager and
        // indicator are brought in front so they receive touches. Any position in between puts the
        // scroll view in front.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (scrollView.getPaddingTop() == scrollView.getScrollY()) {
                setResult(RESULT_CANCELED);
                supportFinishAfterTransition();

            } else if (scrollLimit != 0 && scrollView.getScrollY() > scrollLimit) {
                setResult(RESULT_CANCELED);
                supportFinishAfterTransition();
            } else if (scrollView.getScrollY() == 0) {
                viewPager.bringToFront();
                indicator.bringToFront();
            } else {
                scrollView.bringToFront();
            }
        });

        //swallow touches so the scroll view only moves programmatically
        scrollView.setOnTouchListener(FlurpActivity::consumeTouch);

        // The content starts at the padding offset, and the posted animator then slides scrollY to
        // 0 over 500 ms.
        scrollView.scrollTo(0, scrollView.getPaddingTop());


        // Posted so the confetti and the slide start from a later UI-thread message, not inside
        // onCreate.
        scrollView.post(() -> {
            final ConfettiAnimator animator = new ConfettiAnimator();
            final ConfettiManager confettiAnimSet = animator.createConfetti(this, confettiContainer, 1);
            FlurpAnimationListener l = new FlurpAnimationListener(FlurpActivity.this, confettiAnimSet);

            ObjectAnimator o = ObjectAnimator.ofInt(scrollView, "scrollY", 0).setDuration(500);
            o.addListener(l);
            o.setInterpolator(new AccelerateDecelerateInterpolator());
            o.start();
        });

        // The first page is tracked here because the page listener reports only later page
        // selections.
        trackFlurpShown(userAdventures.get(0), challenges.get(0), flurpTypes.get(0), 0);

    }

    /**
     * Records one show event with the flurp, adventure and challenge ids, plus the page index out
     * of flurpTypes.size().
     */
    public final void trackFlurpShown(final UserAdventure userAdventure, final Challenge challenge, final FlurpType flurpType, final int position) {
        CoreApplication.instance.onTaskEvent(AnalyticsEvent.APP_FLURP_SHOW, new Serializable[]{
                "flurp_id", flurpType.getId(),
                "adventure_id", userAdventure.adventure.id,
                "challenge_id", challenge.id,
                "total", flurpTypes.size(),
                "index", position});
    }

    /**
     * Draws a radial gradient with a 200 dp radius, centred horizontally and 10% down the view,
     * and colours the root with the pair's second colour.
     */
    public final void applyGradient(final Pair<Integer, Integer> gradientPair, final View confettiContainer2) {
        final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{gradientPair.first, gradientPair.second});
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gd.setGradientRadius(ViewUtils.dipToPixelNew(FlurpActivity.this, 200f));
        gd.setGradientCenter(0.5F, 0.1F);
        confettiContainer2.setBackground(gd);
        rootView2.setBackgroundColor(gradientPair.second);
    }


    /**
     * Animates the scroll view's top padding from its current value to the view's full height,
     * pushing the content down, then starts the intent with fade animations for result FLURP_CODE.
     * The button fades out at the same time.
     */
    public void transitionToActivity(final View button, final Intent intent) {

        ValueAnimator va = ObjectAnimator.ofInt(scrollView.getPaddingTop(), scrollView.getHeight());
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(animation -> scrollView.setPadding(0, (Integer) animation.getAnimatedValue(), 0, 0));
        va.start();
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                final Bundle bundle;
                bundle = ActivityOptions.makeCustomAnimation(getBaseContext(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                startActivityForResult(intent, FLURP_CODE, bundle);
            }
        });


        button.animate().alpha(0f).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for FLURP_CODE shrinks the padding from full height back to 0, then finishes
        // with RESULT_OK.
        if (requestCode == FLURP_CODE) {
            ValueAnimator va = ObjectAnimator.ofInt(scrollView.getHeight(), 0);
            va.setInterpolator(new AccelerateInterpolator());
            va.addUpdateListener(animation -> scrollView.setPadding(0, (Integer) animation.getAnimatedValue(), 0, 0));
            va.start();
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    setResult(RESULT_OK);
                    supportFinishAfterTransition();
                }

            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it scrolls to the padding offset, and the scroll listener
        // then finishes with RESULT_CANCELED.
        scrollView.smoothScrollTo(0, scrollView.getPaddingTop());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Zero enter and exit animations turn off the window transition when the screen pauses.
        overridePendingTransition(0, 0);
    }

    public void finishWithResult() {
        setResult(RESULT_OK);
        supportFinishAfterTransition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("flurp types", flurpTypes);
        super.onSaveInstanceState(outState);
    }

    public static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }
}
