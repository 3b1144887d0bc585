/*
 * Drives the support conversation in ParentActivity through Robolectric, with user 77 signed in. A
 * SupportChatServer is started before each test, and a BackendServer once for the class. open()
 * builds the activity and waits for its ConversationFragment and view model; send() types into the
 * reply box and taps send. The tests act as agent or bot by adding records through
 * server.addAgentMessage. They then compare the server's stored conversation records with the
 * fragment's list in viewModel.replyState.messages. Failures are forced by clearing the active
 * network or by making the server unreachable, and retries are made by clicking into a laid-out
 * message row.
 */
package app.support.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import org.robolectric.RuntimeEnvironment;

import com.helpshift.R;
import com.helpshift.support.activities.ParentActivity;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.support.AndroidSupportCore;
import app.support.conversation.domain.message.Message;
import app.support.conversation.domain.message.OptionInputMessage;
import app.support.conversation.domain.message.UserMessage;
import app.support.conversation.domain.message.UserMessageState;
import app.support.conversation.states.IssueState;
import app.support.runtime.SupportHolder;
import backend.BackendServer;
import supportchat.SupportChatServer;

/**
 * The support conversation as its host activity shows it, against the support service stand-in;
 * the test plays the agent and the bot through the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {
    /**
     * Created fresh before each test, so conversations never carry over from one test to the next.
     */
    private SupportChatServer server;
    private ActivityController<ParentActivity> controller;
    /**
     * The fragment that find() reads views from; it must be reassigned when the activity swaps in
     * a new fragment.
     */
    private ConversationFragment fragment;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void startService() {
        server = SupportChatServer.start();
        // The service stores this id as a string, so conversations are expected to carry userId
        // "77".
        CoreApplication.getPreferences().edit().putLong("userId", 77).commit();
    }

    @After
    public void close() {
        // The controller is null when a test fails before opening the screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the UI thread (and the poll timers) until done, at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is fixed when waitFor is called; the final assertion below fails the test
        // if the condition never held.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor moves the main looper's clock forward 500 ms on each pass, which fires
            // delayed poll callbacks that a plain idle would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the support screen as an app start does (no extras), or with the given extras. */
    private void open(Intent extras) throws InterruptedException {
        // Without extras, the intent matches a plain app start. Any given extras are copied onto
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        controller = Robolectric.buildActivity(ParentActivity.class, intent).setup();
        // Ready means the fragment is attached, its showConvHistory flag is set and its view model
        // exists. This holds even for open(null), which passes no show_conv_history extra.
        waitFor(() -> current() != null && current().showConvHistory && current().viewModel != null);
        fragment = current();
    }

    private ConversationFragment current() {
        // The fragment is looked up in the content container on each call, because closing a
        // conversation replaces it with a new instance.
        return (ConversationFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends View> T find(int id) {
        return fragment.getView().findViewById(id);
    }

    /** Types the text and taps send, which must be shown and enabled (a click runs even on a disabled view). */
    private void send(String text) throws InterruptedException {
        ((EditText) find(R.id.hs__messageText)).setText(text);
        waitFor(() -> find(R.id.hs__sendMessageBtn).isEnabled() && find(R.id.hs__replyBox).getVisibility() == View.VISIBLE);
        find(R.id.hs__sendMessageBtn).performClick();
    }

    private SupportChatServer.Conversation filed() {
        List<SupportChatServer.Conversation> conversations = server.conversations();
        // The latest conversation the service holds, or null if nothing has been filed yet.
        return conversations.isEmpty() ? null : conversations.get(conversations.size() - 1);
    }

    private SupportChatServer.Record last(SupportChatServer.Conversation conversation) {
        // The newest record; this throws if the conversation has no messages.
        return conversation.messages.get(conversation.messages.size() - 1);
    }

    private List<?> listed() {
        return fragment.viewModel.replyState.messages;
    }

    /** Opens the screen and files a conversation with a first message. */
    private SupportChatServer.Conversation fileConversation() throws InterruptedException {
        open(null);
        send("My order never arrived");
        // 2 list entries means the service's greeting plus the user's first message.
        waitFor(() -> filed() != null && listed().size() == 2);
        return filed();
    }

    private SupportChatServer.Record agent(SupportChatServer.Conversation conversation, String type, String body) throws Exception {
        // Only the type and body are set here; each test sets the remaining fields before adding
        // the record.
        SupportChatServer.Record record = new SupportChatServer.Record();
        record.type = type;
        record.body = body;
        return record;
    }

    private static View laidOut(RecyclerView list, int position) {
        // The width is exactly 480 and the height at most 2000, so the RecyclerView binds its
        // visible rows. Without this, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void startsANewConversationAndRestoresItOnReopening() throws Exception {
        open(null);
        // A new conversation has no server id until its first message is filed.
        assertNull(fragment.viewModel.conversationStore.getActiveConversation().serverId);
        assertEquals(0, listed().size());

        send("My order never arrived");
        waitFor(() -> filed() != null && listed().size() == 2);
        SupportChatServer.Conversation conversation = filed();
        assertEquals("77", conversation.userId);
        assertEquals("My order never arrived", last(conversation).body);
        // The greeting is the service's first record, and the user's message follows it.
        assertEquals("Hi! How can we help?", conversation.messages.get(0).body);

        controller.pause().stop().destroy();
        // Reopening with show_conv_history set must restore the same server conversation and both
        // of its entries.
        open(new Intent().putExtra("show_conv_history", true));
        assertEquals(conversation.id, fragment.viewModel.conversationStore.getActiveConversation().serverId);
        assertEquals(2, listed().size());
    }

    @Test
    public void opensFromTheOwnProfileTabsMenu() throws Exception {
        ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) tabs.get().findViewById(com.soltator.android.R.id.pager)).setCurrentItem(2);
        assertTrue(shadowOf(tabs.get()).clickMenuItem(com.soltator.android.R.id.menu_contact_support));
        Intent started = shadowOf(tabs.get()).getNextStartedActivity();
        // MainActivity is destroyed before the support screen opens from the captured intent.
        tabs.pause().stop().destroy();
        assertEquals(ParentActivity.class.getName(), started.getComponent().getClassName());
        open(started);
        send("Where is my order?");
        waitFor(() -> filed() != null && listed().size() == 2);
    }

    @Test
    public void opensFromTheOrderPagesFaqLink() throws Exception {
        // The FAQ deep link must resolve to ParentActivity through the app's declared intent
        // filters, and the screen is then built from that link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("shophelpshift://faq?id=151"));
        assertEquals(ParentActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        controller = Robolectric.buildActivity(ParentActivity.class, link).setup();
        waitFor(() -> current() != null && current().showConvHistory && current().viewModel != null);
        fragment = current();
        send("Where is my order?");
        waitFor(() -> filed() != null && listed().size() == 2);
    }

    @Test
    public void sendsMessagesOfAFiledConversation() throws Exception {
        SupportChatServer.Conversation conversation = fileConversation();
        // The pre-issue waits for the service: sending is off until the issue is created.
        waitFor(() -> !find(R.id.hs__sendMessageBtn).isEnabled());
        // Direct edits to a conversation are made while holding the server's lock.
        synchronized (server) {
            conversation.state = "completed_issue_created";
        }
        server.addAgentMessage(conversation.id, agent(conversation, "admin_text", "Which order is it?"));
        waitFor(() -> listed().size() == 3);

        // The reply is stored as the fourth record, with type user_text, and the input field is
        // cleared after sending.
        send("Order 1234");
        waitFor(() -> conversation.messages.size() == 4);
        assertEquals("user_text", last(conversation).type);
        assertEquals("Order 1234", last(conversation).body);
        assertEquals("", ((EditText) find(R.id.hs__messageText)).getText().toString());
        send("It was due on Monday");
        waitFor(() -> conversation.messages.size() == 5);
        assertEquals("It was due on Monday", last(conversation).body);
        // The fragment's info provider has an issue id once the issue exists.
        assertNotNull(fragment.viewModel.infoProvider.getInfo().issueId);
    }

    @Test
    public void rejectsTooShortFirstMessagesAndInvalidBotAnswers() throws Exception {
        ((AndroidSupportCore) SupportHolder.instance).config.valueStore.values.put("minimumMessageLength", 10);
        open(null);
        send("Help");
        waitFor(() -> find(R.id.errorReplyTextView).getVisibility() == View.VISIBLE);
        assertEquals(fragment.getString(R.string.hs__conversation_detail_error), ((TextView) find(R.id.errorReplyTextView)).getText().toString());
        assertNull(filed());

        send("My order never arrived");
        waitFor(() -> filed() != null && listed().size() == 2);
        SupportChatServer.Conversation conversation = filed();
        SupportChatServer.Record question = agent(conversation, "text_input", "What is your email?");
        // Keyboard type 2 turns on the email address input variation that the wait below checks
        // for.
        question.keyboardType = 2;
        question.required = true;
        server.addAgentMessage(conversation.id, question);
        EditText field = find(R.id.hs__messageText);
        waitFor(() -> (field.getInputType() & InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) != 0);

        send("not an email");
        waitFor(() -> find(R.id.errorReplyTextView).getVisibility() == View.VISIBLE);
        assertEquals(fragment.getString(R.string.hs__email_input_validation_error), ((TextView) find(R.id.errorReplyTextView)).getText().toString());
        // The invalid answer stays local: the server still has 3 records, namely the greeting, the
        // first message and the question.
        assertEquals(3, conversation.messages.size());

        send("me@example.com");
        waitFor(() -> conversation.messages.size() == 4);
        // A valid answer is filed as a user_reply pointing at the question's id, and the error
        // text is hidden again.
        assertEquals("user_reply", last(conversation).type);
        assertEquals(question.id, last(conversation).replyTo);
        assertEquals(View.GONE, find(R.id.errorReplyTextView).getVisibility());
    }

    @Test
    public void retriesABotAnswerThatFailedToSendWithTheQuestionItAnswers() throws Exception {
        SupportChatServer.Conversation conversation = fileConversation();
        SupportChatServer.Record question = agent(conversation, "text_input", "Which colour was the box?");
        question.keyboardType = 1;
        server.addAgentMessage(conversation.id, question);
        waitFor(() -> listed().size() == 3);
        // With the server unreachable, the answer fails and becomes the fourth list entry, in the
        // retryable state.
        server.reachable = false;
        send("Blue");
        waitFor(() -> listed().size() == 4 && ((UserMessage) listed().get(3)).state == UserMessageState.UNSENT_RETRYABLE);

        server.reachable = true;
        ((LinearLayout) laidOut(find(R.id.hs__messagesList), 3)).getChildAt(0).performClick();
        waitFor(() -> conversation.messages.size() == 4);
        assertEquals("Blue", last(conversation).body);
        assertEquals(question.id, last(conversation).replyTo);
    }

    @Test
    public void takesTheIssueStateOnATurkishDevice() throws Exception {
        Locale locale = Locale.getDefault();
        // The state string from the service contains lower-case i. The Turkish locale upper-cases
        // i to a dotted İ, so the test checks that the state still maps to
        // IssueState.COMPLETED_ISSUE_CREATED.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            SupportChatServer.Conversation conversation = fileConversation();
            synchronized (server) {
                conversation.state = "completed_issue_created";
            }
            waitFor(() -> fragment.viewModel.conversationStore.getActiveConversation().issueState == IssueState.COMPLETED_ISSUE_CREATED);
        } finally {
            // Restores the default locale even if the test fails, so other tests run under the
            // usual locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void skipsAnOptionalBotQuestion() throws Exception {
        SupportChatServer.Conversation conversation = fileConversation();
        SupportChatServer.Record question = agent(conversation, "text_input", "Anything else we should know?");
        question.keyboardType = 1;
        // A skip label makes the skip bubble appear for the question.
        question.skipLabel = "Skip";
        server.addAgentMessage(conversation.id, question);
        waitFor(() -> find(R.id.skipOuterBubble).getVisibility() == View.VISIBLE);

        find(R.id.skipBubbleTextView).performClick();
        waitFor(() -> conversation.messages.size() == 4);
        // Skipping files a record marked as skipped, with the skip label as its body.
        assertTrue(last(conversation).skipped);
        assertEquals("Skip", last(conversation).body);
        assertEquals(View.GONE, find(R.id.skipOuterBubble).getVisibility());
    }

    @Test
    public void choosesABotOptionInThePickerSheet() throws Exception {
        SupportChatServer.Conversation conversation = fileConversation();
        SupportChatServer.Record question = agent(conversation, "admin_text_with_option_input", "How can we make it right?");
        // The picker option type shows the options in a sheet held by the fragment's callbacks
        // view, rather than inline.
        question.optionType = "picker";
        question.options.addAll(Arrays.asList("Refund", "Replacement", "Something else"));
        question.inputLabel = "Choose one";
        question.skipLabel = "Skip";
        server.addAgentMessage(conversation.id, question);
        ReplyPickerView picker = (ReplyPickerView) fragment.callbacks;
        waitFor(() -> picker.sheet != null);
        // The fragment gets bottom padding while the sheet is shown.
        assertTrue(fragment.getView().getPaddingBottom() > 0);
        assertEquals(3, picker.optionsAdapter.getItemCount());
        assertEquals("Choose one", picker.collapsedHeaderText.getText().toString());
        assertEquals(View.VISIBLE, picker.skipBubble.getVisibility());

        picker.searchButton.performClick();
        picker.searchField.setText("repl");
        // "repl" keeps only "Replacement" of the three options, so the filter ignores case.
        assertEquals(1, picker.optionsAdapter.getItemCount());

        // After filtering, position 0 is "Replacement". Choosing it sends that option as a reply
        // to the question and closes the sheet.
        laidOut(picker.optionsList, 0).performClick();
        waitFor(() -> conversation.messages.size() == 4 && picker.sheet == null);
        assertEquals("Replacement", last(conversation).body);
        assertEquals(question.id, last(conversation).replyTo);
    }

    @Test
    public void closingTheConversationEndsTheBotFlow() throws Exception {
        SupportChatServer.Conversation conversation = fileConversation();
        // Closing ends the conversation on the service side, shows the footer and hides the reply
        // box.
        find(R.id.hs__closeConversationBtn).performClick();
        waitFor(() -> "closed".equals(conversation.state) && find(R.id.hs__conversationFooter).getVisibility() == View.VISIBLE);
        assertFalse(fragment.viewModel.conversationStore.getActiveConversation().isInProgress());
        assertEquals(View.GONE, find(R.id.hs__replyBox).getVisibility());

        // Tapping the footer swaps in a new fragment with a fresh conversation that has no server
        // id, so the reference is reassigned.
        find(R.id.hs__conversationFooter).performClick();
        waitFor(() -> current() != fragment && current().viewModel != null);
        fragment = current();
        assertNull(fragment.viewModel.conversationStore.getActiveConversation().serverId);
        assertEquals(View.VISIBLE, find(R.id.hs__replyBox).getVisibility());
        send("Another question");
        // The new message files a second conversation on the server.
        waitFor(() -> server.conversations().size() == 2);
        assertEquals("Another question", last(filed()).body);
    }

    @Test
    public void sendsFeedbackTheAgentAsksFor() throws Exception {
        SupportChatServer.Conversation conversation = fileConversation();
        SupportChatServer.Record request = agent(conversation, "feedback", "How did we do?");
        // Two options give two buttons in the feedback row.
        request.options.addAll(Arrays.asList("good", "bad"));
        server.addAgentMessage(conversation.id, request);
        waitFor(() -> listed().size() == 3);

        RecyclerView list = find(R.id.hs__messagesList);
        // The feedback request is list position 2; the row's second child holds the buttons, and
        // the first button is "good".
        LinearLayout buttons = (LinearLayout) ((LinearLayout) laidOut(list, 2)).getChildAt(1);
        buttons.getChildAt(0).performClick();
        waitFor(() -> !conversation.feedback.isEmpty());
        assertEquals("good", conversation.feedback.get(0)[0]);
        // The pre-issue id is set once feedback has been sent.
        assertNotNull(fragment.viewModel.infoProvider.getInfo().preIssueId);
    }

    @Test
    public void prefillsTheReplyAndAutoFilesTheFirstMessage() throws Exception {
        Map<String, Object> settings = ((AndroidSupportCore) SupportHolder.instance).config.valueStore.values;
        // The prefill text only fills the reply box; nothing is filed until the auto-send settings
        // below are turned on.
        settings.put("conversationPrefillText", "About my order:");
        open(null);
        assertEquals("About my order:", ((EditText) find(R.id.hs__messageText)).getText().toString());
        assertNull(filed());

        controller.pause().stop().destroy();
        // With auto-fill on, opening the screen files the configured first message by itself, and
        // the service marks the conversation as auto-filled.
        settings.put("autoFillFirstPreIssueMessage", true);
        settings.put("initialUserMessageToAutoSendInPreissue", "Sent from the order page");
        open(null);
        waitFor(() -> filed() != null);
        assertEquals("Sent from the order page", last(filed()).body);
        assertTrue(filed().autoFilledFirstMessage);
    }

    @Test
    public void retriesAMessageThatFailedToSendOffline() throws Exception {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is saved so that the same value can be restored when the test
        // goes back online.
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        open(null);
        send("My order never arrived");
        RecyclerView list = find(R.id.hs__messagesList);
        // Offline, the message stays local as the only list entry in the retryable state; there is
        // no greeting because nothing was filed.
        waitFor(() -> listed().size() == 1 && ((UserMessage) listed().get(0)).state
                == UserMessageState.UNSENT_RETRYABLE);
        assertNull(filed());
        assertEquals(View.VISIBLE, find(R.id.networkErrorFooter).getVisibility());
        assertEquals(fragment.getString(R.string.hs__no_internet_error), ((TextView) find(R.id.networkErrorFooterText)).getText().toString());

        connectivity.setActiveNetworkInfo(online);
        ((LinearLayout) laidOut(list, 0)).getChildAt(0).performClick();
        waitFor(() -> filed() != null && listed().size() == 2);
        assertEquals("My order never arrived", last(filed()).body);
    }

    @Test
    public void anOfflineSendInAFiledConversationKeepsTheReplyBoxAndShowsTheBanner() throws Exception {
        SupportChatServer.Conversation conversation = fileConversation();
        synchronized (server) {
            conversation.state = "completed_issue_created";
        }
        server.addAgentMessage(conversation.id, agent(conversation, "admin_text", "Which order is it?"));
        waitFor(() -> listed().size() == 3);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The network and the server are both cut, so the send fails in a conversation that is
        // already filed.
        connectivity.setActiveNetworkInfo(null);
        server.reachable = false;

        send("Order 1234");
        waitFor(() -> find(R.id.networkErrorFooter).getVisibility() == View.VISIBLE);
        assertEquals(UserMessageState.UNSENT_RETRYABLE, ((UserMessage) listed().get(3)).state);
        assertEquals(fragment.getString(R.string.hs__no_internet_error), ((TextView) find(R.id.networkErrorFooterText)).getText().toString());
        // The reply box stays visible while the no-internet banner shows.
        assertEquals(View.VISIBLE, find(R.id.hs__replyBox).getVisibility());

        connectivity.setActiveNetworkInfo(online);
        server.reachable = true;
        ((LinearLayout) laidOut(find(R.id.hs__messagesList), 3)).getChildAt(0).performClick();
        // Once both are restored, the retry clears the banner and the message reaches the server.
        waitFor(() -> find(R.id.networkErrorFooter).getVisibility() == View.GONE && "Order 1234".equals(last(filed()).body));
    }

    @Test
    public void showsTheReconnectingBannerWhilePollsFail() throws Exception {
        SupportChatServer.Conversation conversation = fileConversation();
        View banner = find(R.id.networkErrorFooter);
        // Only the server is cut here, so the failing polls show the reconnecting text instead of
        // the no-internet text.
        server.reachable = false;
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(fragment.getString(R.string.hs__network_reconnecting_error),
                ((TextView) find(R.id.networkErrorFooterText)).getText().toString());

        server.reachable = true;
        server.addAgentMessage(conversation.id, agent(conversation, "admin_text", "We are looking into it."));
        // The banner goes once polls succeed again, and the agent's new message arrives as the
        // third entry.
        waitFor(() -> banner.getVisibility() == View.GONE && listed().size() == 3);
    }

    @Test
    public void choosesAnInlinePillOption() throws Exception {
        SupportChatServer.Conversation conversation = fileConversation();
        SupportChatServer.Record question = agent(conversation, "admin_text_with_option_input", "Was the parcel damaged?");
        question.options.addAll(Arrays.asList("Yes", "No"));
        server.addAgentMessage(conversation.id, question);
        // With no option type, the options show inline. The list then holds 4 entries against the
        // server's 3 records, with the options as a separate OptionInputMessage at index 3.
        waitFor(() -> listed().size() == 4);
        assertTrue(listed().get(3) instanceof OptionInputMessage);

        RecyclerView list = find(R.id.hs__messagesList);
        // The row's second child holds the pills; the second pill is "No".
        LinearLayout pills = (LinearLayout) ((LinearLayout) laidOut(list, 3)).getChildAt(1);
        pills.getChildAt(1).performClick();
        waitFor(() -> conversation.messages.size() == 4);
        assertEquals("No", last(conversation).body);
        assertEquals(question.id, last(conversation).replyTo);
        // Answering removes the option entry from the list.
        assertFalse(listed().stream().anyMatch(m -> m instanceof OptionInputMessage));
    }

    @Test
    public void takesMessageTimesTheServiceChanges() throws Exception {
        SupportChatServer.Conversation conversation = fileConversation();
        synchronized (server) {
            // The greeting's time is changed on the server only; the wait below checks that
            // polling copies it onto the matching list entry.
            conversation.messages.get(0).createdAt = "2026-01-02T03:04:05.000Z";
        }
        // Finds the list entry whose server id matches the greeting record's id.
        Message greeting = (Message) listed().stream()
                .filter(m -> conversation.messages.get(0).id.equals(((Message) m).serverId))
                .findFirst().get();
        waitFor(() -> "2026-01-02T03:04:05.000Z".equals(greeting.createdAt));
    }
}
