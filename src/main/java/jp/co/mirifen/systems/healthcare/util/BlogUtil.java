/*
 * Reads the blog settings from preferences and sends one diary entry to that blog over XML-RPC as
 * a new post, an edit or a deletion, returning the post id the caller should keep. isSetting tells
 * whether all four settings are filled in, and writeBlog needs those settings to build its call.
 * The entry's docId and contents choose the operation. A failed edit of a post that no longer
 * exists falls back to a new post. A static list of entries is also held so that callers can share
 * it.
 */
package jp.co.mirifen.systems.healthcare.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import jp.co.mirifen.systems.healthcare.R;
import jp.co.mirifen.systems.healthcare.dto.BlogDto;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcClientLite;

public class BlogUtil {
    /**
     * Shared across the whole process. The setter stores the caller's list itself and the getter
     * returns that same object, so both sides see later changes. It is null until set.
     */
    private static ArrayList<BlogDto> blogList = null;

    public static boolean isSetting(Context context) {
        boolean isSuccess = false;

        /* プリファレンスを取得する */
        String url = PreferenceUtil.getPreferenceValue(
                context, "key.blog.url");
        String blogid = PreferenceUtil.getPreferenceValue(
                context, "key.blog.blogid");
        String username = PreferenceUtil.getPreferenceValue(
                context, "key.blog.user");
        String password = PreferenceUtil.getPreferenceValue(
                context, "key.blog.pass");

        // All four settings must be non-null and non-empty; one blank setting makes the result
        // false.
        if (url != null && url.length() > 0 &&
            blogid != null && blogid.length() > 0 &&
            username != null && username.length() > 0 &&
            password != null && password.length() > 0) {

            isSuccess = true;
        }

        return isSuccess;
    }

    public static ArrayList<BlogDto> getBlogList() {
        return blogList;
    }

    public static void setBlogList(ArrayList<BlogDto> blogList) {
        BlogUtil.blogList = blogList;
    }

    public static Long writeBlog(Context context, BlogDto blogDto) throws Exception {
        // Sets the encoding on the XML-RPC library as a whole, not just for this call.
        XmlRpc.setEncoding("UTF-8");

        /* プリファレンスからブログ情報を取得する */
        String blogUrl = PreferenceUtil.getPreferenceValue(
                context, "key.blog.url");
        String blogId = PreferenceUtil.getPreferenceValue(
                context, "key.blog.blogid");
        String blogUser = PreferenceUtil.getPreferenceValue(
                context, "key.blog.user");
        String blogPass = PreferenceUtil.getPreferenceValue(
                context, "key.blog.pass");

        // 公開
        Integer publish = new Integer(1);

        // 実行メソッド
        String methodName = "";
        boolean is_new = false;
        boolean is_update = false;
        boolean is_delete = false;

        // Empty contents is tested first, so clearing an entry's text deletes its post even when
        // docId is set. An entry with text and docId 0 becomes a new post.
        if (TextUtils.isEmpty(blogDto.getContents())) {
            // For deletion and editing, the entry's post id is sent in place of the stored blog
            // id.
            blogId = String.valueOf(blogDto.getDocId());
            methodName = "blogger.deletePost";
            is_delete = true;
        }
        else if (blogDto.getDocId() > 0) {
            blogId = String.valueOf(blogDto.getDocId());
            methodName = "metaWeblog.editPost";
            is_update = true;
        }
        else {
            methodName = "metaWeblog.newPost";
            is_new = true;
        }

        // 記事情報の設定
        Hashtable content = new Hashtable();
        // The title is the entry's date, such as 2011年04月24日 followed by the abbreviated weekday
        // in brackets.
        content.put("title", DateUtil.getDateString(context, new Date(blogDto.getDateTime())));
        content.put("description", blogDto.getContents());

        // 送信用パラメータ
        Vector params = new Vector();

        // Edit and new send (id, user, password, struct, publish). Delete sends a fixed first
        // string, then the post id, user, password and publish.
        if (!is_delete) {
            params.add(blogId);
            params.add(blogUser);
            params.add(blogPass);
            params.add(content);
            params.add(publish);
        }
        else {
            params.add("health-care");
            params.add(blogId);
            params.add(blogUser);
            params.add(blogPass);
            params.add(publish);
        }

        // XML-RPCのクライアントを生成する。
        XmlRpcClientLite client = new XmlRpcClientLite(blogUrl);

        // XML-RPCを呼び出し、レスポンスを取得する。
        Object result = client.execute(methodName, params);

        // For edit and delete, the reply text is searched for the server's missing-post message.
        // With docId 42, the lowercased reply must contain "invalid entry id '42'".
        boolean isDocExistError = false;
        if (result != null && !is_new) {
            String errMsg = result.toString().toLowerCase();
            String searchMsg = "invalid entry id '" + blogDto.getDocId() + "'";
            if (errMsg.indexOf(searchMsg) >= 0) {
                isDocExistError = true;
            }
        }

        Long resultDocId = null;
        // Resetting docId to 0 makes the recursive call take the newPost branch, which never
        // recurses again. The caller's entry object is changed, and the new id is returned.
        if (is_update && isDocExistError) {
            // 更新対象の記事が存在しない場合は新規投稿し直す
            blogDto.setDocId(0L);
            resultDocId = BlogUtil.writeBlog(context, blogDto);
        }
        else {
            try {
                if (is_new) {
                    // newPost replies with the new id. A null or non-numeric reply throws and
                    // falls to the catch, and a zero or negative id leaves the result null.
                    if (Long.parseLong(result.toString()) > 0) {
                        resultDocId = Long.parseLong(result.toString());
                    }
                }
                else if (result.toString().equals("true")) {
                    resultDocId = blogDto.getDocId();
                }
                else if (is_delete && isDocExistError) {
                    resultDocId = blogDto.getDocId();
                }
            }
            catch (Exception e) {
                // Errors while reading the reply show an alert on the given context, and the
                // method then returns null. Errors from the XML-RPC call itself propagate to the
                // caller.
                Dialog dialog = DialogHelper.createAlertDialog(context,
                        R.string.blog_send_error, null);
                dialog.show();
                Log.d(BlogUtil.class.getName(), e.getMessage());
            }
        }

        return resultDocId;
    }

}
