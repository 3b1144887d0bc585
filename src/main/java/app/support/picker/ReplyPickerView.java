/*
 * Drives the reply area under a conversation list. It sets up the reply field from an input-field
 * model, shows validation and network errors, an optional skip bubble and a date picker, and opens
 * a bottom-sheet options picker over the window. showOptionsPicker inflates the picker, binds its
 * header views and listeners, and attaches the sheet. setPickerExpanded and dismissPicker hide the
 * sheet, and removeSheetViews detaches it and clears the sheet field, which lets a new picker
 * open. collapsePicker, expandPicker and updateAccessibility swap the two headers and save and
 * restore the accessibility importance of the surrounding content.
 */
package app.support.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.helpshift.R;
import com.helpshift.support.activities.ParentActivity;

import app.support.AndroidSupportCore;
import app.support.common.util.DateUtils;
import androidx.core.content.ContextCompat;
import app.core.conversation.message.input.InputFieldModel;
import app.core.conversation.message.input.SelectFieldModel;
import app.core.conversation.message.input.TextFieldModel;
import app.network.NetworkUtils;
import app.helpshift.conversation.viewmodel.OptionItem;
import app.support.runtime.SupportHolder;
import app.support.conversation.ConversationLayoutHolder;
import app.support.conversation.ListLayoutHost;
import app.support.picker.adapter.OptionsAdapter;
import app.views.bottomsheet.PickerSheet;
import app.views.bottomsheet.SheetLayoutRunnable;
import app.views.bottomsheet.SheetStateCallback;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

/**
 * Builds on ReplyBaseView, whose replyField, replyBox, listView, rootView and context fields it
 * uses throughout; the skip bubble shares one item decoration on listView, added when the bubble
 * is shown and removed when it is hidden.
 */
public class ReplyPickerView extends ReplyBaseView {
    /**
     * Cast to ConversationFragment to reach the layout holder for accessibility changes, and
     * handed to OptionsAdapter; a ConversationState of any other type fails that cast.
     */
    public final ConversationState conversationState;
    /**
     * This field and the picker views below it are found in the inflated picker layout by
     * showOptionsPicker and stay null until it runs, so resetPickerHeader, showOptionsList,
     * collapsePicker and expandPicker need an open picker.
     */
    public RecyclerView optionsList;
    public ImageView searchButton;
    public ImageView clearButton;
    public ImageView collapseButton;
    public ImageView backButton;
    public EditText searchField;
    public View collapsedShadow;
    public View expandedShadow;
    public TextView expandedHeaderText;
    public TextView collapsedHeaderText;
    public View expandedHeader;
    public View collapsedHeader;
    public OptionsAdapter optionsAdapter;
    public View emptyView;
    public ImageView expandButton;
    /**
     * Taken from the sheet when it opens; removeSheetViews does not clear it, so setPickerExpanded
     * also checks sheet.
     */
    public BottomSheetBehavior sheetBehavior;
    /**
     * Non-null while a picker is open: showOptionsPicker returns early when it is set, and
     * removeSheetViews sets it back to null.
     */
    public PickerSheet sheet;
    public TextView skipBubbleText;
    public LinearLayout skipBubble;
    public TextView errorReplyText;
    public LinearLayout networkErrorFooter;
    /**
     * Created on the first showSkipBubble and reused afterwards.
     */
    public RecyclerView.ItemDecoration decoration;

    /**
     * Looks up the skip bubble, the inline error text and the network error footer in rootView
     * once, so the conversation layout must contain them.
     */
    public ReplyPickerView(Context context, RecyclerView listView, View rootView, View replyBox, ConversationHost conversationHost, View divider, View optionsContainer, ListLayoutHost listLayoutHost, ConversationState conversationState) {
        super(context, listView, rootView, replyBox, conversationHost, divider, optionsContainer, listLayoutHost);
        skipBubbleText = rootView.findViewById(R.id.skipBubbleTextView);
        skipBubble = rootView.findViewById(R.id.skipOuterBubble);
        errorReplyText = rootView.findViewById(R.id.errorReplyTextView);
        networkErrorFooter = rootView.findViewById(R.id.networkErrorFooter);
        this.conversationState = conversationState;
    }

    /**
     * Applies the input field's format on the reply box.
     * If there is no input field, the reply box gets the default input format.
     */
    public void applyInputState(final InputFieldModel inputField) {
        // No input field in this message, so set default input.
        if (inputField == null) {
            setDefaultInput();
            return;
        }

        // A text field makes the reply field editable again and drops any click listener, undoing
        // the tap-to-open mode that the fourth switch case sets.
        if (inputField instanceof TextFieldModel) {
            final TextFieldModel textFieldModel = (TextFieldModel) inputField;
            replyField.setFocusableInTouchMode(true);
            replyField.setOnClickListener(null);
            // The label is shown only when it is non-empty; an empty label leaves the label
            // container as it was.
            if (!TextUtils.isEmpty(textFieldModel.label)) {
                LinearLayout headerContainer = rootView.findViewById(R.id.replyBoxLabelLayout);
                headerContainer.setVisibility(View.VISIBLE);
                TextView textView = replyBox.findViewById(R.id.replyFieldLabel);
                textView.setText(textFieldModel.label);
            }
            // A null or empty placeholder becomes an empty hint, which clears any earlier hint.
            String replyHint = TextUtils.isEmpty(textFieldModel.placeholder) ? "" : textFieldModel.placeholder;
            replyField.setHint(replyHint);
            int inputType;
            // Maps keyboardType to an InputType. Unlisted values fall to the default, where
            // setDefaultInput replaces the placeholder hint just set with the default chat hint.
            switch (textFieldModel.keyboardType) {
                case 3:
                    inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL |
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                    break;
                case 2:
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                    break;
                case 1:
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                    break;
                // TYPE_NULL with touch focus turned off keeps the soft keyboard away, so the field
                // responds only through ReplyClickListener.
                case 4:
                    resetInput();
                    inputType = InputType.TYPE_NULL;
                    replyField.setFocusableInTouchMode(false);
                    replyField.setOnClickListener(new ReplyClickListener(this));
                    break;
                default:
                    setDefaultInput();
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                    break;
            }
            replyField.setInputType(inputType);

            //show or hide the skip bubble
            if (!textFieldModel.required && !TextUtils.isEmpty(textFieldModel.skipLabel)) {
                skipBubbleText.setOnClickListener(new ReportClickListener(this));
                skipBubbleText.setText(textFieldModel.skipLabel);
                showSkipBubble();
            } else {
                hideSkipBubble();
            }

            //show the reply box
            replyBox.setVisibility(View.VISIBLE);

        } else if (inputField instanceof SelectFieldModel) {
            // A select field clears the reply through the base reset and drops the skip bubble,
            // leaving option choice to the sheet opened by showOptionsPicker.
            super.resetReply();
            hideSkipBubble();
            resetInput();
        }
        // Every non-null model, including types matching neither branch, ends with 12 dp of list
        // bottom padding; only the null case returns before this.
        int paddingSmall = (int) NetworkUtils.dpToPx(context, 12);
        listView.setPadding(0, 0, 0, paddingSmall);
    }

    /**
     * Only orientation is checked, so any device in landscape gets the dialog and the landscape
     * wording. An unlisted scenario keeps errorString empty, so the dialog or inline text appears
     * with no message.
     */
    public void showValidationError(int errorScenario) {
        boolean isLandscapeModeOnPhone = rootView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        String errorString = "";
        Resources res = context.getResources();
        switch (errorScenario) {
            case 1:
                errorString = res.getString(R.string.hs__conversation_detail_error);
                break;
            case 4:
                if (isLandscapeModeOnPhone) {
                    errorString = res.getString(R.string.hs__landscape_date_input_validation_error);
                } else {
                    errorString = res.getString(R.string.hs__date_input_validation_error);
                }
                break;
            case 3:
                if (isLandscapeModeOnPhone) {
                    errorString = res.getString(R.string.hs__landscape_number_input_validation_error);
                } else {
                    errorString = res.getString(R.string.hs__number_input_validation_error);
                }
                break;
            case 2:
                if (isLandscapeModeOnPhone) {
                    errorString = res.getString(R.string.hs__landscape_email_input_validation_error);
                } else {
                    errorString = res.getString(R.string.hs__email_input_validation_error);
                }
                break;
        }

        // In landscape the message goes in a cancelable dialog whose OK button only closes it;
        // otherwise it stays inline in errorReplyText until hideErrorReply.
        if (isLandscapeModeOnPhone) {
            AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
            builder.setTitle(res.getString(R.string.hs__landscape_input_validation_dialog_title));
            builder.setCancelable(true);
            builder.setMessage(errorString);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else {
            errorReplyText.setText(errorString);
            errorReplyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With true the sheet animates to hidden and its views are removed once the hidden state is
     * reported; with false they are removed at once. Both paths then restore accessibility, reset
     * input, drop the bottom padding and hide the skip bubble. Nothing happens while no sheet is
     * open.
     */
    public void setPickerExpanded(boolean expanded) {
        if (sheetBehavior != null && sheet != null) {
            if (expanded) {
                // BottomSheetBehavior only moves to STATE_HIDDEN when the sheet is hideable, so
                // this must precede the setState call.
                sheetBehavior.setHideable(true);
                // Clearing first leaves exactly one hidden-state callback, so repeated calls do
                // not stack listeners.
                sheet.callbacks.clear();
                sheet.callbacks.add(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {

                    }

                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            removeSheetViews();
                        }
                    }
                });
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                removeSheetViews();
            }

            updateAccessibility();
            resetInput();
            // Drops the bottom padding that showOptionsPicker reserved for the sheet's peek
            // height.
            setBottomPadding(rootView, 0);
            hideSkipBubble();
        }
    }

    @Override
    public void resetReply() {
        // Adds hiding the skip bubble to the base reset, so the bubble goes away along with the
        // reply.
        super.resetReply();
        hideSkipBubble();
    }

    @Override
    public void hideReplyLabel() {
        // Besides hiding the label, restores a plain editable text field: the tap-to-open listener
        // and non-focusable mode are undone, and the default type and hint are applied again.
        super.hideReplyLabel();
        LinearLayout headerContainer = rootView.findViewById(R.id.replyBoxLabelLayout);
        headerContainer.setVisibility(View.GONE);
        replyField.setFocusableInTouchMode(true);
        replyField.setOnClickListener(null);
        setDefaultInput();
        hideSkipBubble();
    }

    /**
     * Formats the chosen date into the field and parses it back with the same pattern and current
     * locale, so reopening starts at the date already entered. An empty field or text that fails
     * to parse leaves the calendar at the current date.
     */
    public DatePickerDialog createDatePicker() {
        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                Calendar calendar = Calendar.getInstance();
                // Calendar.set takes the zero-based month that DatePicker delivers, so no
                // adjustment is needed.
                calendar.set(selectedYear, selectedMonth, selectedDay);
                String formattedDate = DateUtils.getDateFormatter("EEEE, MMMM dd, yyyy", ((AndroidSupportCore) SupportHolder.instance).localeProvider.getCurrentLocale()).format(calendar.getTime());
                replyField.setText(formattedDate);
            }
        };
        String dateStr = replyField.getText().toString();
        Calendar date = Calendar.getInstance();
        try {
            if (!TextUtils.isEmpty(dateStr)) {
                date.setTime(DateUtils.getDateFormatter("EEEE, MMMM dd, yyyy", ((AndroidSupportCore) SupportHolder.instance).localeProvider.getCurrentLocale()).parse(dateStr));
            }
        } catch (ParseException e) {
            // let be today's date as default
        }
        // The dialog is only built here; the caller has to show it.
        return new DatePickerDialog(rootView.getContext(), datePickerListener,
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    public void hideNetworkError() {
        networkErrorFooter.setVisibility(View.GONE);
    }

    public void hideErrorReply() {
        errorReplyText.setVisibility(View.GONE);
    }

    public void hideSkipBubble() {
        skipBubble.setVisibility(View.GONE);
        // Also takes the bottom-padding decoration off the list, so rows stop leaving room for the
        // bubble.
        listView.removeItemDecoration(decoration);
    }

    /**
     * Needs an open sheet, because sheet is dereferenced without a check. Each view is removed
     * only while attached, and wrapperView only when it is non-null.
     */
    public void removeSheetViews() {
        PickerSheet sheet = this.sheet;
        if (androidx.core.view.ViewCompat.isAttachedToWindow(sheet.overlayView)) {
            ((ViewGroup) sheet.overlayView.getParent()).removeView(sheet.overlayView);
        }

        if (sheet.wrapperView != null && androidx.core.view.ViewCompat.isAttachedToWindow(sheet.wrapperView)) {
            ((ViewGroup) sheet.wrapperView.getParent()).removeView(sheet.wrapperView);
        }
        // Clearing the field marks the picker closed, so showOptionsPicker can open a new one and
        // setPickerExpanded does nothing until then.
        this.sheet = null;
    }

    /**
     * Reverses collapsePicker's accessibility change: the root goes back to auto and the content
     * layout gets the importance collapsePicker saved. Without a content layout, the parent
     * activity is set to auto instead.
     */
    public final void updateAccessibility() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (rootView != null) {
            rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            ConversationLayoutHolder layoutHolder = ((ConversationFragment) conversationState).getLayoutHolder();
            if (layoutHolder != null) {
                int sdkInt1 = Build.VERSION.SDK_INT;
                if (layoutHolder.contentLayout != null) {
                    layoutHolder.contentLayout.setImportantForAccessibility(layoutHolder.savedAccessibilityImportance);
                } else {
                    Activity parent = layoutHolder.getActivity(layoutHolder);
                    if (parent instanceof ParentActivity) {
                        ((ParentActivity) parent).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }
                }
            }
        }
    }

    /**
     * Returns the header to its non-search state: the search field and the back and clear buttons
     * are hidden, and the title, search and collapse buttons are shown.
     */
    public void resetPickerHeader() {
        searchField.setVisibility(View.GONE);
        expandedHeaderText.setVisibility(View.VISIBLE);
        // setText fires the field's TextWatchers, including the SearchTextWatcher added in
        // showOptionsPicker.
        searchField.setText("");
        backButton.setVisibility(View.GONE);
        collapseButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        resetInput();
        sheet.setSearchEnabled(true);
    }

    /**
     * Multi-line, sentence-capitalised text with the default chat hint, matching the default case
     * of applyInputState.
     */
    public final void setDefaultInput() {
        replyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        replyField.setHint(R.string.hs__chat_hint);
    }

    /**
     * isShown is also false when an ancestor is hidden, so a view is changed only if it is
     * actually on screen or actually missing from it.
     */
    public final void showOptionsList() {
        if (emptyView.isShown()) {
            emptyView.setVisibility(View.GONE);
        }
        if (!optionsList.isShown()) {
            optionsList.setVisibility(View.VISIBLE);
        }
    }

    public void showSkipBubble() {
        // Tints the inner text with the selectable-option color and the outer bubble with the
        // window background.
        NetworkUtils.tintDrawable(rootView.getContext(), skipBubbleText.getBackground(), R.attr.hs__selectableOptionColor);
        NetworkUtils.tintDrawable(rootView.getContext(), skipBubble.getBackground(), android.R.attr.windowBackground);
        skipBubble.setVisibility(View.VISIBLE);
        // Removing before adding keeps the shared decoration from being added twice when the
        // bubble is shown again.
        listView.removeItemDecoration(decoration);
        if (decoration == null) {
            decoration = new ListBottomPaddingDecoration(this);
        }
        listView.addItemDecoration(decoration);
    }

    /**
     * Shows the expanded header instead of the collapsed one, hides the collapsed shadow and gives
     * the expanded shadow a top-to-bottom gradient. It then hides the rest of the screen from
     * accessibility services, saving the content layout's importance so updateAccessibility can
     * restore it.
     */
    public static void collapsePicker(final ReplyPickerView picker) {
        picker.collapsedShadow.setVisibility(View.GONE);
        NetworkUtils.setGradientBackground(picker.expandedShadow, ContextCompat.getColor(picker.context, R.color.hs__color_40000000), 0, GradientDrawable.Orientation.TOP_BOTTOM);
        picker.expandedHeader.setVisibility(View.VISIBLE);
        picker.collapsedHeader.setVisibility(View.GONE);

        int sdkInt = Build.VERSION.SDK_INT;
        View rootView = picker.rootView;
        if (rootView != null) {
            rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            ConversationLayoutHolder layoutHolder = ((ConversationFragment) picker.conversationState).getLayoutHolder();
            if (layoutHolder != null) {
                int sdkInt1 = Build.VERSION.SDK_INT;
                if (layoutHolder.contentLayout != null) {
                    // The current value is saved before it is overwritten. A second call without
                    // updateAccessibility in between would save the already-changed value.
                    layoutHolder.savedAccessibilityImportance = layoutHolder.contentLayout.getImportantForAccessibility();
                    layoutHolder.contentLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                } else {
                    Activity parent = layoutHolder.getActivity(layoutHolder);
                    if (parent instanceof ParentActivity) {
                        ((ParentActivity) parent).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
            }
        }
    }

    /**
     * Shows the collapsed header and its bottom-to-top shadow, returns the header to non-search
     * mode, and scrolls the list back to its first option. updateAccessibility then gives
     * accessibility services back the rest of the screen.
     */
    public static void expandPicker(final ReplyPickerView picker) {
            picker.collapsedShadow.setVisibility(View.VISIBLE);
            NetworkUtils.setGradientBackground(picker.collapsedShadow, ContextCompat.getColor(picker.context, R.color.hs__color_40000000), 0, GradientDrawable.Orientation.BOTTOM_TOP);
            picker.showOptionsList();
            picker.resetPickerHeader();
            picker.collapsedHeader.setVisibility(View.VISIBLE);
            picker.expandedHeader.setVisibility(View.GONE);
            picker.optionsList.scrollToPosition(0);
            picker.updateAccessibility();
    }

    /**
     * Hides and detaches the sheet before the base dismissal runs.
     */
    @Override
    public void dismissPicker() {
        setPickerExpanded(true);
        super.dismissPicker();
    }

    /**
     * Type 1 shows the no-internet text with the error icon. Type 2 shows the reconnecting text
     * with a progress bar in place of the icon. Any other value shows the footer with the icon and
     * whatever text it last had.
     */
    public void showNetworkError(int netErrorType) {
        networkErrorFooter.setVisibility(View.VISIBLE);
        TextView message = networkErrorFooter.findViewById(R.id.networkErrorFooterText);
        ProgressBar progress = networkErrorFooter.findViewById(R.id.networkErrorProgressBar);
        ImageView icon = networkErrorFooter.findViewById(R.id.networkErrorIcon);
        icon.setVisibility(View.VISIBLE);
        NetworkUtils.tintImageView(context, icon, R.drawable.hs__network_error, R.attr.hs__errorTextColor);
        progress.setVisibility(View.GONE);
        Resources resources = context.getResources();
        switch (netErrorType) {
            case 1:
                message.setText(resources.getString(R.string.hs__no_internet_error));
                break;
            case 2:
                message.setText(resources.getString(R.string.hs__network_reconnecting_error));
                icon.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void setReplyEnabled(boolean canReply) {
        if (canReply) {
            hideReplyLabel();
        } else {
            super.resetReply();
            hideSkipBubble();
        }
    }

    /**
     * Keeps the left, top and right padding and replaces only the bottom, converting the dp value
     * with NetworkUtils.dpToPx.
     */
    public final void setBottomPadding(View view, int dimesionInDps) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), (int)(NetworkUtils.dpToPx(context, dimesionInDps)));
    }

    /**
     * Opens at most one picker: it inflates the picker and wrapper layouts, binds header views,
     * tints, the adapter and listeners, reserves bottom padding under the sheet and then attaches
     * the sheet. A null activity window is rejected with IllegalArgumentException before anything
     * is added to it.
     */
    public void showOptionsPicker(List<OptionItem> optionItems, final String headerTitle, final boolean skipBtnDisabled, final String skipText) {
        if (sheet != null) {
            // sheet already open
            return;
        }
        boolean isTablet = NetworkUtils.isTablet(rootView.getContext());
        // Tablets get a sheet at 0.8 of the full width, and phones get full width.
        float width = isTablet ? 0.8f : 1.0f;
        Window window = ((Activity) context).getWindow();
        if (window == null) {
            throw new IllegalArgumentException("Bottomsheet layout window can not be null");
        }
        View overlayView = new View(listView.getContext());
        // The overlay view is added to the window content with the window's own attributes as its
        // layout params; removeSheetViews later takes it out again.
        window.addContentView(overlayView, window.getAttributes());
        LayoutInflater inflater = LayoutInflater.from(window.getContext());
        View pickerView = inflater.inflate(R.layout.hs__picker_layout, null);
        ViewGroup wrapper = (CoordinatorLayout) inflater.inflate(R.layout.hs__bottomsheet_wrapper, null);
        FrameLayout sheetContainer = wrapper.findViewById(R.id.hs__bottom_sheet);
        this.sheet = new PickerSheet(pickerView, window, listView, overlayView, true, width, wrapper, sheetContainer);
        this.sheetBehavior = sheet.getBehavior();
        View view = sheet.pickerView;
        collapsedShadow = view.findViewById(R.id.hs__picker_collapsed_shadow);
        expandedShadow = view.findViewById(R.id.hs__picker_expanded_shadow);
        optionsList = view.findViewById(R.id.hs__optionsList);
        optionsList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        searchButton = view.findViewById(R.id.hs__picker_action_search);
        clearButton = view.findViewById(R.id.hs__picker_action_clear);
        collapseButton = view.findViewById(R.id.hs__picker_action_collapse);
        backButton = view.findViewById(R.id.hs__picker_action_back);
        searchField = view.findViewById(R.id.hs__picker_header_search);
        expandedHeaderText = view.findViewById(R.id.hs__expanded_picker_header_text);
        expandedHeader = view.findViewById(R.id.hs__picker_expanded_header);
        collapsedHeader = view.findViewById(R.id.hs__picker_collapsed_header);
        collapsedHeaderText = view.findViewById(R.id.hs__collapsed_picker_header_text);
        emptyView = view.findViewById(R.id.hs__empty_picker_view);
        expandButton = view.findViewById(R.id.hs__picker_action_expand);
        expandedHeaderText.setText(headerTitle);
        collapsedHeaderText.setText(headerTitle);
        CharSequence overlayText = rootView.getResources().getString(R.string.hs__picker_options_expand_header_voice_over, headerTitle);
        collapsedHeader.setContentDescription(overlayText);
        collapsedHeaderText.setContentDescription(overlayText);
        NetworkUtils.tintDrawable(context, searchButton.getDrawable(), R.attr.hs__expandedPickerIconColor);
        NetworkUtils.tintDrawable(context, backButton.getDrawable(), R.attr.hs__expandedPickerIconColor);
        NetworkUtils.tintDrawable(context, collapseButton.getDrawable(), R.attr.hs__expandedPickerIconColor);
        NetworkUtils.tintDrawable(context, clearButton.getDrawable(), R.attr.hs__expandedPickerIconColor);
        NetworkUtils.tintDrawable(context, expandButton.getDrawable(), R.attr.hs__collapsedPickerIconColor);
        // The 142 dp peek height is also the base for the bottom padding below, so list content
        // stays above the resting sheet.
        sheetBehavior.setPeekHeight((int) NetworkUtils.dpToPx(context, 142));
        optionsAdapter = new OptionsAdapter(optionItems, conversationState);
        optionsList.setAdapter(optionsAdapter);
        NetworkUtils.setGradientBackground(collapsedShadow, ContextCompat.getColor(context, R.color.hs__color_40000000), 0, GradientDrawable.Orientation.BOTTOM_TOP);
        // Clears any earlier reply and bubble; the bubble is shown again below only when skipping
        // is enabled and skipText is non-empty.
        super.resetReply();
        hideSkipBubble();
        if (skipBtnDisabled || TextUtils.isEmpty(skipText)) {
            hideSkipBubble();
        } else {
            skipBubbleText.setOnClickListener(new AttachmentClickListener(this));
            skipBubbleText.setText(skipText);
            showSkipBubble();
        }
        resetInput();

        // On a phone the root gets 142 − 14 = 128 dp of bottom padding. On a tablet the margin and
        // card elevation are also subtracted. For example, a margin of 32 and an elevation of 2
        // give 32 + 14 + 4 + 2 = 52, so the padding is 90.
        int baseOffset = 14; //dp
        if (isTablet) {
            int shadowDepth = 4; //dp
            float horizontalMargin = rootView.getResources().getDimension(R.dimen.activity_horizontal_margin_large);
            float cardElevation = ((CardView) rootView.findViewById(R.id.hs__conversation_cardview_container)).getCardElevation();
            int sumOfOverlays = (int) horizontalMargin + baseOffset + shadowDepth;
            int offset = (int)(sumOfOverlays + cardElevation);
            setBottomPadding(rootView, 142 - offset);
        } else {
            setBottomPadding(rootView, 142 - baseOffset);
        }
        // Search, back, clear, collapse and collapsed-header taps each get a listener bound to
        // this view, and sheet state changes go to SheetCallbackListener.
        searchField.addTextChangedListener(new SearchTextWatcher(this));
        searchField.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchButton.setOnClickListener(new SearchClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        clearButton.setOnClickListener(new ClearClickListener(this));
        collapseButton.setOnClickListener(new CollapseClickListener(this));
        collapsedHeader.setOnClickListener(new ToolbarClickListener(this));
        sheet.setListener(new SheetCallbackListener(this));
        showOptionsList();

        // attach the sheet once its anchor is laid out, or straight to the window without an anchor
        PickerSheet sheet = this.sheet;
        // The picker view goes into the sheet container before the sheet is shown, so the view is
        // in place whichever branch below attaches it.
        sheet.sheetContainer.addView(sheet.pickerView);
        sheet.getBehavior().addBottomSheetCallback(new SheetStateCallback(sheet));
        if (sheet.anchorView != null) {
            // If the anchor is already laid out, the sheet shows at once. Otherwise showing is
            // posted to the anchor's queue so it runs after layout.
            if (androidx.core.view.ViewCompat.isLaidOut(sheet.anchorView)) {
                sheet.showAtAnchor();
            } else {
                sheet.anchorView.post(new SheetLayoutRunnable(sheet));
            }
        } else {
            // pickerView has layout params because addView above supplied them. They are set to
            // match the parent and then also used to add the wrapper to the window.
            ViewGroup.LayoutParams layoutParams = sheet.pickerView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            sheet.window.addContentView(sheet.wrapperView, layoutParams);
        }
    }

}
