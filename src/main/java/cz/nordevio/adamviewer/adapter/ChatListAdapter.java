/*
 * Feeds a chat ListView with either a section's threads or one thread followed by its replies.
 * setData records the mode and the section context, then builds the row list with the parent
 * first. getView reuses each row's ViewHolder and fills it in four steps. The parent's row gets
 * the primary colors and every other row the secondary ones, and thread rows open a ChatFragment
 * for their thread. setData has to run before the list draws, since mChat is read for every row.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.fragment.ChatFragment;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * Threads of a chat section, or the replies of one thread (the thread itself on top)
 */
public class ChatListAdapter extends BaseListAdapter<Chat.Message> {
    public static final String TAG = ChatListAdapter.class.getSimpleName();

    private ColorSchema mColorSchema;
    private boolean mThreads;
    /**
     * Compared by reference in setupColors to pick the parent's row.
     */
    private Chat.Message mParent;
    private Chat mChat;
    private Tab mTab;
    /**
     * Both are passed unchanged to each ChatFragment opened from a thread.
     */
    private int mSectionPosition;
    private int mSectionID;

    public ChatListAdapter(BaseFragmentActivity context, ColorSchema colorSchema) {
        super(context);
        mColorSchema = colorSchema;
    }

    /**
     * @param messages        the section's threads, or the replies of parent (null for none)
     * @param threads         true for threads (a tap opens its replies), false for replies
     * @param parent          the thread whose replies are shown, null for threads
     * @param sectionPosition position of the section, handed on to the replies screen
     * @param sectionID       id of the section, handed on to the replies screen
     */
    public void setData(List<Chat.Message> messages, boolean threads, Chat.Message parent, Chat chat, Tab tab,
                        int sectionPosition, int sectionID) {
        mThreads = threads;
        mParent = parent;
        mChat = chat;
        mTab = tab;
        mSectionPosition = sectionPosition;
        mSectionID = sectionID;

        // A new list, so the caller's list is not changed, and the parent becomes row 0. Example:
        // a parent with 3 replies gives 4 rows; null messages and no parent give an empty list.
        List<Chat.Message> data = new ArrayList<>();
        if (parent != null) {
            data.add(parent);
        }
        if (messages != null) {
            data.addAll(messages);
        }
        super.setData(data);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // ViewHolder
        if (view == null) {
            // Inflated only when no view is recycled; the holder is kept in the tag so later binds
            // skip the lookups.
            view = getInflater().inflate(R.layout.item_chat_message, null);
            ViewHolder h = new ViewHolder();
            h.container = (ViewGroup) view.findViewById(R.id.container);
            h.title = (TextView) view.findViewById(R.id.title);
            h.nickname = (TextView) view.findViewById(R.id.nickname);
            h.date = (TextView) view.findViewById(R.id.date);
            h.content = (TextView) view.findViewById(R.id.content);
            h.image = (ImageView) view.findViewById(R.id.image);
            h.replies = (TextView) view.findViewById(R.id.replies);
            view.setTag(h);
        }
        // Setting data
        final ViewHolder h = (ViewHolder) view.getTag();
        final Chat.Message message = getItem(position);

        // Every row is fully rebound, since a recycled view may still show another message's
        // colors, image or click handling.
        setupColors(message, h);
        setupTexts(message, h);
        setupImage(message, h);
        setupReplies(message, h);

        return view;
    }

    private void setupColors(Chat.Message message, ViewHolder h) {
        int textColor;
        // Reference check: only the exact parent object gets the primary colors.
        if (message == mParent) {
            h.container.setBackgroundColor(mColorSchema.getBgPrimaryInt());
            textColor = mColorSchema.getFontPrimaryInt();
        } else {
            h.container.setBackgroundColor(mColorSchema.getBgSecondaryInt());
            textColor = mColorSchema.getFontSecondaryInt();
        }
        h.title.setTextColor(textColor);
        h.nickname.setTextColor(textColor);
        h.date.setTextColor(textColor);
        h.content.setTextColor(textColor);
        h.replies.setTextColor(textColor);
    }

    private void setupTexts(Chat.Message message, ViewHolder h) {
        // The title shows only when the chat uses titles and this message's title is not empty.
        if (mChat.isTitle() && message.getTitle().length() > 0) {
            h.title.setText(message.getTitle());
            h.title.setVisibility(View.VISIBLE);
        } else {
            h.title.setVisibility(View.GONE);
        }
        h.nickname.setText(message.getNickname());
        h.date.setText(message.getDateCreate());
        h.content.setText(message.getContent());
    }

    private void setupImage(final Chat.Message message, ViewHolder h) {
        if (message.getImage() != null) {
            h.image.setVisibility(View.VISIBLE);
            // The row shows the medium image; a tap opens PhotoActivity with the full-size URL.
            Picasso.with(getContext()).load(message.getImage().getMedium().getUrl()).into(h.image);
            h.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), PhotoActivity.class);
                    intent.putExtra(PhotoActivity.IMAGE_URL_KEY, message.getImage().getFull().getUrl());
                    getContext().startActivity(intent);
                }
            });
        } else {
            // Hiding the view also hides any listener left from an earlier row.
            h.image.setVisibility(View.GONE);
        }
    }

    /**
     * A thread shows the number of its replies; a tap opens them
     */
    private void setupReplies(final Chat.Message message, ViewHolder h) {
        if (mThreads && mChat.isReply()) {
            // Shown only in thread lists of chats with replies; e.g. a thread with 3 replies shows
            // (3).
            h.replies.setText("(" + message.getMessages().size() + ")");
            h.replies.setVisibility(View.VISIBLE);
            h.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the thread's replies with the stored section data and this message's
                    // id, pushed on the back stack; the context has to be a MainActivity.
                    ChatFragment chatFragment = ChatFragment.newInstanceById(mSectionPosition, mSectionID, message.getId(), mTab);
                    chatFragment.setChat(mChat);
                    ((MainActivity) getContext()).replaceFragment(chatFragment, ChatFragment.TAG, true);
                }
            });
        } else {
            h.replies.setVisibility(View.GONE);
            h.container.setOnClickListener(null);
            // Setting a click listener, even null, makes the view clickable, so clickability is
            // reset for rows recycled from a thread list.
            h.container.setClickable(false);
        }
    }

    private static class ViewHolder {
        ViewGroup container;
        TextView title;
        TextView nickname;
        TextView date;
        TextView content;
        ImageView image;
        TextView replies;
    }
}
