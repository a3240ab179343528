/*
 * Shows one of three lists in a single horizontal strip: the player's friends, the friend requests
 * the player has sent, or the requests the player has received. Three tab buttons switch between
 * them. Each tab click sends a request through the ServerConnection singleton, and so does each
 * successful action on a request. The reply arrives in handleIntent, which reads the operation
 * field of its JSON and parses the entries into the shared friendList as Progress objects.
 * buildListItems then turns those into ItemInfo rows, and the one FriendListAdapter is given a
 * mode (1 friends, 2 sent, 3 received) and the new rows.
 */
package raldafen.com;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.devsmart.android.ui.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.FriendListAdapter;
import raldafen.com.core.GameContext;
import raldafen.com.data.Progress;
import raldafen.com.model.ItemInfo;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.FontManager;
import raldafen.com.ui.ToastHelper;

public class FriendActivity extends HeaderActivity implements View.OnClickListener {
    
    /**
     * Created once in onCreate and reused after that. handleIntent changes its mode and rows and
     * attaches it again instead of building a new adapter.
     */
    private FriendListAdapter friendAdapter;
    private Button friendTabButton;
    private Button sentTabButton;
    private Button receivedTabButton;
    HorizontalListView listView;
    /**
     * Holds the Progress entries for whichever tab was loaded last. Every parse clears and refills
     * it, and tab clicks and successful actions clear it before asking the server again.
     */
    private List friendList;


    /**
     * Rebuilds friendList from the friend-list and sent-request replies, reading each user from
     * the entry's friendinfo object. An entry that throws while being read is skipped alone. For
     * example, three entries where the second has no displayName give two Progress objects. If
     * data is missing, getJSONArray throws to handleIntent, and the list stays cleared because
     * clearing happens first.
     */
    private void parseFriendList(JSONObject json) throws JSONException {
        if (friendList == null) {
            friendList = new ArrayList();
        } else {
            friendList.clear();
        }
        JSONArray array = json.getJSONArray("data");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {

                    JSONObject friendData = array.getJSONObject(i);
                    Progress progress = new Progress();
                    JSONObject userinfo = friendData.getJSONObject("friendinfo");
                    if (userinfo == null) {
                        return;
                    }
                    progress.setId(userinfo.getString("userId"));
                    int avatar = userinfo.getInt("avatar");
                    String name = userinfo.getString("displayName");
                    // experience supplies the win, loss and draw counts and totalEx. The label in
                    // buildListItems reads getLevel, which is not set directly in this method.
                    JSONObject result = userinfo.getJSONObject("experience");
                    progress.setAvatar(avatar);
                    progress.setName(name);
                    if (result != null) {
                        progress.setWins(result.getInt("win"));
                        progress.setLosses(result.getInt("loss"));
                        progress.setDraws(result.getInt("draw"));
                        progress.setExperience(result.getInt("totalEx"));
                    }
                    friendList.add(progress);
                } catch (Exception e) {
                    // skip entries that fail to parse
                }
            }
        }
    }

    /**
     * Works like parseFriendList, but reads each entry's user from userinfo instead of friendinfo.
     * Only the received-request reply (getRecvFriendReqList) uses it.
     */
    private void parseRequestList(JSONObject json) throws JSONException {
        if (friendList == null) {
            friendList = new ArrayList();

        } else {
            friendList.clear();
        }
        JSONArray array = json.getJSONArray("data");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    Progress progress = new Progress();
                    JSONObject userinfo = obj.getJSONObject("userinfo");
                    if (userinfo == null) {
                        return;
                    }
                    progress.setId(userinfo.getString("userId"));
                    int avatar = userinfo.getInt("avatar");
                    String name = userinfo.getString("displayName");
                    JSONObject result = userinfo.getJSONObject("experience");
                    progress.setAvatar(avatar);
                    progress.setName(name);
                    if (result != null) {
                        progress.setWins(result.getInt("win"));
                        progress.setLosses(result.getInt("loss"));
                        progress.setDraws(result.getInt("draw"));
                        progress.setExperience(result.getInt("totalEx"));
                    }
                    friendList.add(progress);
                } catch (Exception e) {
                    // skip entries that fail to parse
                }
            }
        }
    }

    /**
     * Converts each Progress in friendList into an ItemInfo for the adapter. The avatar number
     * picks the drawable, the level becomes the label and the user id becomes the title. Returns
     * an empty list when friendList is null or empty, so onCreate can always build the adapter.
     */
    private List buildListItems() {
        List list = new ArrayList();
        if (friendList != null) {
            for (int i = 0; i < friendList.size(); i++) {
                try {
                    ItemInfo itemInfo = new ItemInfo();

                    // Avatar numbers outside 1 to 6, such as 0 or 7, fall back to avatar1 through
                    // the default case.
                    switch (((Progress) friendList.get(i)).getAvatar()) {
                        case 1:
                            itemInfo.setId(R.drawable.avatar1);
                            break;
                        case 2:
                            itemInfo.setId(R.drawable.avatar2);
                            break;
                        case 3:
                            itemInfo.setId(R.drawable.avatar3);
                            break;
                        case 4:
                            itemInfo.setId(R.drawable.avatar4);
                            break;
                        case 5:
                            itemInfo.setId(R.drawable.avatar5);
                            break;
                        case 6:
                            itemInfo.setId(R.drawable.avatar6);
                            break;
                        default:
                            itemInfo.setId(R.drawable.avatar1);
                            break;
                    }
                    // The level is stored as text, so level 4 becomes the label "4". An entry that
                    // throws anywhere in this block is left out instead of stopping the rest of
                    // the list.
                    itemInfo.setLabel(String.valueOf(((Progress) friendList.get(i)).getLevel()));
                    itemInfo.setTitle(((Progress) friendList.get(i)).getId());
                    list.add(itemInfo);
                } catch (Exception e) {
                    // skip entries that fail to convert
                }
            }
        }
        return list;
    }

    /**
     * handleIntent returns early for any intent whose action differs from this string, so the two
     * strings must stay identical.
     */
    @Override
    protected final String getReceiverActions() {
        return "raldafen.com.FriendActivity";
    }

    /**
     * Opens Main_Activity and finishes this screen, so the screen is not left behind it in the
     * back stack.
     */
    @Override
    public final void goHome() {
        startActivity(new Intent(this, Main_Activity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // The layout has to be added before the findViewById calls below, because they look up
        // views that belong to it.
        addContent(R.layout.friend);
        // Starts empty, so the adapter is built with no rows until the first list reply arrives.
        friendList = new ArrayList();

        listView = (HorizontalListView) findViewById(R.id.friend_grid_content);
        // The adapter is made before the tab buttons are wired, so every later reply has an
        // adapter to update.
        this.friendAdapter = new FriendListAdapter(this, buildListItems());
        listView.setAdapter(friendAdapter);
        friendTabButton = (Button) findViewById(R.id.banbe_btn_id);
        sentTabButton = (Button) findViewById(R.id.guiyc_btn_id);
        receivedTabButton = (Button) findViewById(R.id.nhanyc_btn_id);
        friendTabButton.setOnClickListener(this);
        receivedTabButton.setOnClickListener(this);
        sentTabButton.setOnClickListener(this);
        friendTabButton.setText(getString(R.string.banbe_btn_id));
        receivedTabButton.setText(getString(R.string.nhanyc_btn_id));
        sentTabButton.setText(getString(R.string.guiyc_btn_id));
        FontManager.getInstance().applyToButtons(FontManager.azukiFontPath,
                new Button[]{friendTabButton, receivedTabButton, sentTabButton});
        listView.setOnItemClickListener(new FriendItemClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as goHome: it opens Main_Activity and finishes. Returning true stops
        // the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(FriendActivity.this,
                    Main_Activity.class));
            finish();
           
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs each time the screen becomes visible. If the connection is closed it shows a dialog.
     * Otherwise it shows progress and requests the friend list; that reply comes back as
     * getFriendListReq and hides the dialog in handleIntent's finally block. Exceptions thrown
     * here are caught and ignored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (friendList == null) {
                friendList = new ArrayList();
            }
            if (ServerConnection.getInstance().isDisconnected())
                showConnectionClosedDialog();
            else {
                showProgressDialog();
                ServerConnection.getInstance().requestFriendList(GameContext
                        .getInstance().getProgress().getId());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void handleIntent(Intent intent) {
        // The reply JSON is carried as a string in the EXTENDED_STATUS_LOG extra.
        if (!intent.getAction().equals("raldafen.com.FriendActivity"))
            return;
        String response = intent.getStringExtra("EXTENDED_STATUS_LOG");
        Log.i("ACTION_FRIEND_ACTIVITY", response);
        try {

            JSONObject jsonObject = new JSONObject(response);
            // The branches split on operation. List replies rebuild friendList and the rows and
            // set the mode. Action replies read success, and on success they reload the list the
            // action changed. An unknown operation changes nothing, but the progress dialog is
            // still hidden.
            String operation = jsonObject.getString("operation");
            if (operation.equals("getSentFriendReqList")) {
                parseFriendList(jsonObject);
                friendAdapter.setMode(2);
                friendAdapter.setFriends(buildListItems());
                listView.setAdapter(friendAdapter);
            } else if (operation.equals("getRecvFriendReqList")) {
                parseRequestList(jsonObject);
                friendAdapter.setMode(3);
                friendAdapter.setFriends(buildListItems());
                listView.setAdapter(friendAdapter);
            } else if (operation.equals("getFriendListReq")) {
                // In this branch the mode is set before parsing. If parsing throws, the adapter
                // keeps mode 1 with its old rows.
                friendAdapter.setMode(1);
                parseFriendList(jsonObject);
                friendAdapter.setFriends(buildListItems());
                listView.setAdapter(friendAdapter);
            } else if (operation.equals("acceptFriendRequest")) {
                // Accepting or ignoring a request changes the received list, so both reload
                // received requests. Unfriending reloads the friend list, and cancelling reloads
                // sent requests.
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    friendList.clear();
                    ServerConnection.getInstance().requestReceivedFriendRequests(
                            GameContext.getInstance().getProgress().getId());
                    ToastHelper.getInstance().showToast(this, 5000L, getString(R.string.makefriendscuccess));
                } else {
                    ToastHelper.getInstance().showToast(this, 5000L, getString(R.string.acceptfriendfalse));
                }
            } else if (operation.equals("unFriendRequest")) {
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    friendList.clear();
                    ServerConnection.getInstance().requestFriendList(GameContext.getInstance().getProgress().getId());
                    ToastHelper.getInstance().showToast(this, 5000L, getString(R.string.unfriendscuccess));
                } else {
                    ToastHelper.getInstance().showToast(this, 5000L, getString(R.string.unfriendfalse));
                }
            } else if (operation.equals("cancelFriendRequest")) {
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    friendList.clear();
                    ServerConnection.getInstance().requestSentFriendRequests(GameContext.getInstance().getProgress().getId());
                    ToastHelper.getInstance().showToast(this, 5000L, getString(R.string.cancelfriendsuccess));
                } else {
                    ToastHelper.getInstance().showToast(this, 5000L, getString(R.string.cancelfriendfalse));
                }
            } else if (operation.equals("ignoreFriendRequest")) {
                // Ignoring a request reuses the cancelfriendsuccess and cancelfriendfalse strings
                // for its toasts.
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    friendList.clear();
                    ServerConnection.getInstance().requestReceivedFriendRequests(GameContext.getInstance()
                            .getProgress().getId());
                    ToastHelper.getInstance().showToast(this, 5000L, getString(R.string.cancelfriendsuccess));
                } else {
                    ToastHelper.getInstance().showToast(this, 5000L, getString(R.string.cancelfriendfalse));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs whether the reply was handled or threw, so the dialog from a tab click or from
            // onStart is always dismissed.
            hideProgressDialog();
        }

    }


    /**
     * Hands the click to HeaderActivity first. Each tab disables its own button and enables the
     * other two, so the active tab cannot be clicked again until another one is chosen. It then
     * shows progress, clears friendList and requests that tab's data, and the reply is handled in
     * handleIntent.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.banbe_btn_id) {
            friendTabButton.setEnabled(false);
            sentTabButton.setEnabled(true);
            receivedTabButton.setEnabled(true);
            showProgressDialog();
            friendList.clear();
            ServerConnection.getInstance().requestFriendList(GameContext.getInstance().getProgress().getId());
        } else if (v.getId() == R.id.guiyc_btn_id) {
            friendTabButton.setEnabled(true);
            sentTabButton.setEnabled(false);
            receivedTabButton.setEnabled(true);
            showProgressDialog();
            friendList.clear();
            ServerConnection.getInstance().requestSentFriendRequests(
                    GameContext.getInstance().getProgress().getId());
        } else if (v.getId() == R.id.nhanyc_btn_id) {
            friendTabButton.setEnabled(true);
            sentTabButton.setEnabled(true);
            receivedTabButton.setEnabled(false);
            showProgressDialog();
            friendList.clear();
            ServerConnection.getInstance().requestReceivedFriendRequests(
                    GameContext.getInstance().getProgress().getId());
        }
    }
}
