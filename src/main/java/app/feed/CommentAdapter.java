/*
 * Backs an AdapterView list of CommentItem rows and lets the signed-in user delete their own
 * comments. getView binds each row through a cached ViewHolder and shows the delete control only
 * when the row's user id equals the MYID preference. A tap on it goes through confirmDelete, then
 * deleteComment, which passes this adapter to CommentDeleteApi as its callback. onCommentDeleted
 * then asks the hosting GoodDetailActivity to reload. comments stays null until updateComments or
 * the public field supplies a list, and getCount dereferences it, so a list must be set first.
 */
package app.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import config.ApiConfig;
import model.ActionEvent;
import model.CommentItem;
import app.remote.CommentDeleteApi;
import info.telnedor.app.R;
import info.telnedor.app.fragments.GoodDetailActivity;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter implements CommentDeleteApi.CommentDeleteCallback {

    /**
     * Sent as the last argument of the delete request; the constructor overwrites the empty
     * default.
     */
    private String userId = "";
    /**
     * Given to confirmDelete by each row's delete listener.
     */
    private String commentKey = "";

    private Context context;
    public ArrayList<CommentItem> comments;
    private LayoutInflater inflater;

    public CommentAdapter(Context context, String userId, String commentKey) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.userId = userId;
        this.commentKey = commentKey;
    }

    /**
     * The cast needs the constructor's context to be a GoodDetailActivity; any other context
     * throws ClassCastException here. Only event code 1 reloads; any other code leaves the list as
     * it is.
     */
    @Override
    public void onCommentDeleted(ActionEvent event) {
        if(event.getCode() == 1) {
            ((GoodDetailActivity) this.context).loadComments();
        }
    }

    /**
     * The dialog is non-cancelable, so back presses and outside taps do not dismiss it. Only the
     * positive button sends the request; the negative one just closes the dialog.
     */
    public void confirmDelete(final String postId, final String myId, final String commentKey) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this.context);
        ab.setMessage("삭제 하시겠습니까?").setCancelable(false).setPositiveButton("확인", new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment(postId, myId, commentKey);
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        ab.create().show();
    }
    public void deleteComment(String postId, String myId, String commentKey) {
        // The TOKEN preference is read at call time, and passing this makes the adapter the
        // receiver of onCommentDeleted.
        CommentDeleteApi.getInstance(context).deleteComment(this, postId, myId, commentKey, ApiConfig.getPreference(context, "TOKEN"), userId);
    }

    public void updateComments(ArrayList<CommentItem> comments) {
        this.comments = comments;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its child
        // views are cached in a ViewHolder tag; recycled rows then skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment, null);

            holder = new ViewHolder();

            ImageView picture = (ImageView) convertView.findViewById(R.id.picture);

            holder.commentText = (TextView) convertView.findViewById(R.id.comment);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.dateText = (TextView) convertView.findViewById(R.id.date);

            holder.deleteButton = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.commentText.setText(comments.get(position).getComment());
        holder.username.setText(comments.get(position).getUsername());
        holder.dateText.setText(comments.get(position).getDate());
        // only the author of a comment may delete it
        if (comments.get(position).getUserId().equals(ApiConfig.getPreference(context, "MYID"))) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        else {
            // Both branches are needed because a recycled row keeps the visibility set for its
            // previous item; INVISIBLE keeps the control's space.
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on each bind because a recycled row now shows a different
        // position. The click reads that position's id and the MYID preference at tap time.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {//삭제 클릭
            @Override
            public void onClick(View v) {
                confirmDelete(comments.get(position).getId(), ApiConfig.getPreference(context, "MYID"), commentKey);
            }
        });

        String time = comments.get(position).getDate();
        String imageUrl = ApiConfig.BASE_URL + comments.get(position).getPicture();
        if(comments.get(position).getPicture().contains("http"))
            imageUrl = comments.get(position).getPicture();
        if(imageUrl.contains("kakao"))
            imageUrl = comments.get(position).getPicture();
        Log.e("", "RE" + imageUrl);

        
        return convertView;
    }

    public class ViewHolder {
        TextView commentText;
        TextView username;
        TextView dateText;

        TextView deleteButton;
    }
}
