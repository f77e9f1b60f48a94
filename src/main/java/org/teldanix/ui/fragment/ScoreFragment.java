/*
 * Shows a course's comment list, a form for rating and commenting on the course, and a dialog for
 * replying to one comment. UI events call methods on the ScorePj held in util. Results come back
 * as Message codes to MyHandler. The handler updates the shared list, the map from comment id to
 * floor number, the progress bar, and which of the list, the form and the bottom button are
 * visible. The fragment must be built with newInstance so onCreate finds its arguments;
 * onCreateView inflates the layout once, creates the handler and util, and starts with addProject.
 */
package org.teldanix.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.teldanix.ui.adapter.ScoreAdapter;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.ui.view.BaseDialog.OnBtClickListner;
import org.teldanix.utils.ScoreItem;
import org.teldanix.utils.ScorePj;

public class ScoreFragment extends Fragment {
    private static final String TAG = "ScoreFragment";
    private View view;
    private ImageButton submitBtn;
    private ImageButton scancel;

    LinearLayout llNone;
    ListView listView;
    ProgressBar bar;
    RatingBar scoreBar;
    EditText scoreEdit;
    TextView scoreNum;
    /**
     * Container of the rating form; whether it is visible decides if onBack closes the form or
     * finishes the activity.
     */
    private View scoreLayout;

    /**
     * Created on the first ReplyDialog call and reused afterwards; the reply widget fields below
     * stay null until then.
     */
    Dialog reply;
    EditText replyEdit;
    TextView replyNum;
    private TextView authorView;
    private TextView timeView;
    private TextView contentView;
    private TextView replyToView;
    private RatingBar replyRatingBar;
    private Button replyOkBtn;
    private Button rcancel;

    TextView bottomBtn;
    private TextView tip;
    TextView text;

    /**
     * Stays null until the first code 4 message; refresh treats null here as "no results shown
     * yet" and reruns the comment query.
     */
    ScoreAdapter adapter;
    Handler handler;

    ScorePj util;
    /**
     * Set only by the handler on code 0; while it is false, refresh and score call addProject
     * again instead of querying or submitting.
     */
    boolean inited = false;

    /**
     * Comments in arrival order, shared with ScoreAdapter and appended to by the handler on codes
     * 2 and 6; code 10 passes a position in this list to ReplyDialog.
     */
    List list = new LinkedList();
    /**
     * Maps a comment id to a floor number, which the handler stores as the list size just after
     * appending, so the third item gets 3; ReplyDialog looks up replyTo here for its header.
     */
    HashMap map = new HashMap();


    boolean isPad;
    private String id;
    private String name;

    /**
     * Caps the comment box at 200 characters: at 201 the text is cut to its first 200 and set
     * back, which fires this watcher again with 200 and shows 200/200 in the counter.
     */
    private TextWatcher watcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            int num = s.toString().length();
            if (num > 200) {
                String newStr = s.toString().substring(0, 200);
                scoreEdit.setText(newStr);
                Toast.makeText(getActivity(), "最多可填写200个字!", Toast.LENGTH_SHORT)
                        .show();
            } else {
                scoreNum.setText(num + "/200");
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };
    /**
     * Applies the same 200-character cap and counter to the reply box.
     */
    private TextWatcher rwatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            int num = s.toString().length();
            if (num > 200) {
                String newStr = s.toString().substring(0, 200);
                replyEdit.setText(newStr);
                Toast.makeText(getActivity(), "最多可填写200个字!", Toast.LENGTH_SHORT)
                        .show();
            } else {
                replyNum.setText(num + "/200");
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };
    /**
     * Id of the comment being answered, set on each ReplyDialog call and read by the OK listener,
     * so the single shared dialog always replies to the item opened last.
     */
    String replyId;

    /**
     * Fills the shared reply dialog from list[position] and shows it at 90% of the screen width,
     * e.g. 972 px on a 1080 px display. A replyTo of "0" marks a top-level comment, whose rating
     * is shown; otherwise the rating is hidden and the header names the floor taken from map. An
     * out-of-range position throws, and the handler catches and logs it.
     */
    final void ReplyDialog(int position) {
        if (reply == null) {
            reply = new Dialog(getActivity(), R.style.dialog);
            View view = View.inflate(getActivity(), R.layout.reply_dialog,
                    null);
            reply.setContentView(view);
            replyEdit = (EditText) view.findViewById(R.id.edit);
            replyNum = (TextView) view.findViewById(R.id.num);
            replyEdit.addTextChangedListener(rwatcher);
            authorView = (TextView) view.findViewById(R.id.author);
            timeView = (TextView) view.findViewById(R.id.time);
            contentView = (TextView) view.findViewById(R.id.content);
            replyToView = (TextView) view.findViewById(R.id.replyto);
            replyRatingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
            replyOkBtn = (Button) view.findViewById(R.id.btn1);
            rcancel = (Button) view.findViewById(R.id.btn2);
            rcancel.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    hideInput();
                    reply.dismiss();
                }
            });
            replyOkBtn.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    hideInput();
                    // Dismisses only when addReply accepted non-empty text, so an empty reply
                    // keeps the dialog open and shows a toast.
                    if (addReply(replyEdit.getText().toString().trim(), replyId))
                        reply.dismiss();
                }
            });
        }
        final ScoreItem item = (ScoreItem) list.get(position);
        replyEdit.setText("");
        authorView.setText(item.author);
        timeView.setText(item.date);
        contentView.setText(item.content);
        replyRatingBar.setRating(item.rate);
        replyId = item.id;
        if (item.replyTo.equals("0")) {
            replyRatingBar.setVisibility(View.VISIBLE);
            replyToView.setVisibility(View.GONE);
        } else {
            replyRatingBar.setVisibility(View.GONE);
            replyToView.setVisibility(View.VISIBLE);
            replyToView.setText("对"+map.get(item.replyTo)+"楼说：");
        }

        Window window = reply.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(d);
        attributes.width = (int) (d.widthPixels * 0.9);
        attributes.alpha = 1.0f;
        window.setAttributes(attributes);
        reply.show();
    }

    /**
     * Rejects empty text with a toast; otherwise shows the progress bar and passes the text and
     * the parent id to util. True only means the request was passed on; the handler treats code 6
     * as success and code 7 as failure.
     */
    final boolean addReply(String content, String replyTo) {
        boolean isOk=false;
        if (content.isEmpty()) {
            Toast.makeText(getActivity(), "回复内容为空", Toast.LENGTH_SHORT).show();
        } else {
            bar.setVisibility(View.VISIBLE);

            util.addReply(content,replyTo);
            isOk=true;
        }
        return isOk;

    }

    /**
     * Hides the soft keyboard for the focused window; any exception, such as one raised when no
     * view has focus, is logged and ignored.
     */
    final void hideInput() {
        try {
            InputMethodManager manager = ((InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE));
            boolean isOpen = manager.isActive();
            if (isOpen) {
                manager.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }

    }

    /**
     * Returns from the form to the list and resets the form to empty text and three stars. After a
     * successful submit the bottom button stays hidden; otherwise it comes back so the user can
     * reopen the form. The empty hint is shown only when the list has no items.
     */
    final void hideScore(boolean isSucess) {
        listView.setVisibility(View.VISIBLE);
        scoreLayout.setVisibility(View.GONE);
        submitBtn.setVisibility(View.GONE);
        // scancel is hidden again only in pad mode, while showScore shows it in every mode.
        if (isPad)
            scancel.setVisibility(View.GONE);
        scoreEdit.setText("");
        scoreBar.setRating(3);
        if (isSucess) {
            bottomBtn.setVisibility(View.GONE);
        } else {
            bottomBtn.setVisibility(View.VISIBLE);
        }
        if (list.isEmpty()) {
            llNone.setVisibility(View.VISIBLE);
        }
        hideInput();
    }

    /**
     * The bundle keys here must match those read back in onCreate.
     */
    public static ScoreFragment newInstance(boolean isPad, String id, String name) {
        ScoreFragment fragment = new ScoreFragment();
        Bundle args = new Bundle();
        args.putBoolean("isPad", isPad);
        args.putString("id", id);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs when onCreateView reuses the kept view. It retries initialization if that never
     * succeeded, or reruns the comment query if no adapter exists yet; once an adapter exists it
     * does nothing.
     */
    private void refresh() {
        if (!inited) {
            bar.setVisibility(View.VISIBLE);
            util.addProject();
        } else if (adapter == null) {
            bar.setVisibility(View.VISIBLE);
            util.queryAllComments(list, map);
        }
    }

    /**
     * Submits the form. Before initialization it only retries addProject and still returns true;
     * empty text gives a toast and false. Both submit buttons ignore the result, and the handler
     * treats code 2 as success and code 3 as failure.
     */
    final boolean score(String content, int rating) {
        boolean isOk=true;
        if (!inited)
            util.addProject();
        else if (content.isEmpty()) {
            Toast.makeText(getActivity(), "请填写评价内容", Toast.LENGTH_SHORT).show();
            isOk=false;
        } else {
            bar.setVisibility(View.VISIBLE);
            util.addComment(rating, content);
            isOk=true;
        }

        return isOk;
    }

    /**
     * Swaps the list for the form and hides the bottom button and the empty hint; it is reached
     * only through the positive button of tipDialog.
     */
    final void showScore() {
        listView.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.GONE);
        scancel.setVisibility(View.VISIBLE);
        llNone.setVisibility(View.GONE);
        bottomBtn.setVisibility(View.GONE);
    }

    /**
     * Warns that a submitted evaluation can't be changed or submitted again. Only the positive
     * button opens the form; the negative one just closes the dialog.
     */
    final void tipDialog() {
        BaseDialog dialog = new BaseDialog(getActivity(), R.style.dialog);
        dialog.setTitle("提示");
        dialog.setMessage("课程评价提交后，将不能更改或再次提交，请认真填写");
        dialog.setPositiveButton("确定", new OnBtClickListner() {

            public void onClick() {
                showScore();
            }
        });
        dialog.setNegativeButton("取消", new OnBtClickListner() {

            public void onClick() {
            }
        });
        dialog.show();
    }

    /**
     * An open form is closed as not submitted, so the bottom button reappears; otherwise the host
     * activity is finished.
     */
    public void onBack() {
        if (scoreLayout.getVisibility() == View.VISIBLE) {
            hideScore(false);
        } else {
            getActivity().finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isPad defaults to true when the key is absent; getArguments must not be null, so the
        // fragment has to come from newInstance.
        isPad = getArguments().getBoolean("isPad", true);
        id = getArguments().getString("id");
        name = getArguments().getString("name");

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is kept in a field, so widgets, listeners, handler and util are created only on
        // the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.score_fragment_phone, container,false);
            text = (TextView) view.findViewById(R.id.text);
            bottomBtn = (TextView) view.findViewById(R.id.bottom);
            bottomBtn.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    tipDialog();
                }
            });
            submitBtn = (ImageButton) view.findViewById(R.id.submit);
            submitBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {

                    hideInput();
                    // The (int) cast truncates the rating to whole stars, e.g. 3.5 becomes 3.
                    score(scoreEdit.getText().toString().trim(),
                            (int) scoreBar.getRating());
                }
            });
            scancel = (ImageButton) view.findViewById(R.id.returnbtn);
            scancel.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    onBack();
                }
            });

            llNone = (LinearLayout) view.findViewById(R.id.ll_none);
            tip=(TextView) view.findViewById(R.id.tip);
            tip.setText(name);
            listView = (ListView) view.findViewById(R.id.list);
            bar = (ProgressBar) view.findViewById(R.id.bar);
            scoreBar = (RatingBar) view.findViewById(R.id.ratingBar1);
            scoreEdit = (EditText) view.findViewById(R.id.edit);
            scoreEdit.addTextChangedListener(watcher);
            scoreNum = (TextView) view.findViewById(R.id.num);
            scoreLayout=view.findViewById(R.id.score_layout);
            
            TextView tv_name=(TextView) view
                    .findViewById(R.id.tv_pjname);
            tv_name.setText("您对课程" + name + "的整体打分为：");
            
            Button bt_submit=(Button) view.findViewById(R.id.bt_submit);
            // A second submit control takes the same path as submitBtn: it hides the keyboard,
            // then scores the trimmed text with whole stars.
            bt_submit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    
                    hideInput();
                    score(scoreEdit.getText().toString().trim(),
                            (int) scoreBar.getRating());
                }
            });

            // The handler must exist before util, since it is passed into the ScorePj constructor.
            handler = new MyHandler(this);
            util = new ScorePj(id, name, handler,getActivity());
            util.addProject();
        } else {
            // A view can have only one parent, so the kept view is detached from its old container
            // before it is returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            // 刷新
            refresh();
        }
        return view;
    }

    public void onPause() {
        super.onPause();
        // Ends page tracking, paired with the onPageStart call in onResume.
        MobclickAgent.onPageEnd("ScoreFragment");
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ScoreFragment");
    }

    /**
     * Holds the fragment only through a WeakReference, so pending messages don't keep it alive;
     * messages that arrive after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        private final WeakReference mActivity;

        MyHandler(ScoreFragment activity) {
            mActivity = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            ScoreFragment activity = (ScoreFragment) mActivity.get();
            if (activity != null) {
                super.handleMessage(msg);
                try {
                    ScoreItem item;
                    // Code 0 counts as successful initialization: it sets inited and starts the
                    // comment query into the shared list and map.
                    if (msg.what == 0) {
                        activity.inited = true;
                        activity.util.queryAllComments(activity.list,
                                activity.map);
                    } else if (msg.what == 1) {// 初始化失败
                        activity.bar.setVisibility(View.INVISIBLE);
                        Toast.makeText(activity.getActivity(),
                                "初始化失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    } else if (msg.what == 2) {
                        // Code 2 closes the form as submitted, so the bottom button stays hidden.
                        activity.hideScore(true);
                        Toast.makeText(activity.getActivity(), "提交评价成功",
                                Toast.LENGTH_SHORT).show();
                        // arg1 of 1 means msg.obj carries the new item. It is appended, numbered,
                        // and followed by a queued code 4 with arg1 1 to redraw the list.
                        if (msg.arg1 == 1) {
                            item = (ScoreItem) msg.obj;
                            activity.list.add(item);
                            activity.map.put(item.id, activity.list.size());
                            Message msg1 = new Message();
                            msg1.what = 4;
                            msg1.arg1 = 1;
                            activity.handler.sendMessage(msg1);
                        }

                    } else if (msg.what == 3) {// 提交评价失败
                        Toast.makeText(activity.getActivity(), "提交评价失败",
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.what == 4) {
                        // Code 4 redraws the list: arg1 of 1 hides the bottom button and shows
                        // text, and any other value does the reverse.
                        activity.bar.setVisibility(View.INVISIBLE);
                        if (msg.arg1 == 1) {
                            activity.bottomBtn.setVisibility(View.INVISIBLE);
                            activity.text.setVisibility(View.VISIBLE);

                        } else {
                            activity.bottomBtn.setVisibility(View.VISIBLE);
                            activity.text.setVisibility(View.INVISIBLE);
                        }

                        // The first code 4 builds the adapter over the shared list and map; later
                        // ones only notify it, since the adapter reads the same collections.
                        if (activity.adapter == null) {
                            activity.adapter = new ScoreAdapter(
                                    activity.getActivity(), activity.list,
                                    activity.map, activity.handler,
                                    activity.isPad);
                            activity.listView.setAdapter(activity.adapter);
                        } else {
                            activity.adapter.notifyDataSetChanged();
                        }
                        if (activity.list.isEmpty()) {
                            activity.llNone.setVisibility(View.VISIBLE);
                        } else {
                            activity.llNone.setVisibility(View.GONE);
                        }

                    } else if (msg.what == 5) {// 加载失败
                        activity.bar.setVisibility(View.INVISIBLE);
                        Toast.makeText(activity.getActivity(),
                                "获取课程评价失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    } else if (msg.what == 6) {// 回复成功
                        activity.bar.setVisibility(View.INVISIBLE);
                        // Same append-and-redraw step as code 2, used here for a new reply.
                        if (msg.arg1 == 1) {
                            item = (ScoreItem) msg.obj;
                            activity.list.add(item);
                            activity.map.put(item.id, activity.list.size());
                            Message msg1 = new Message();
                            msg1.what = 4;
                            msg1.arg1 = 1;
                            activity.handler.sendMessage(msg1);
                        }
                        Toast.makeText(activity.getActivity(), "回复成功！",
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.what == 7) {// 回复失败
                        activity.bar.setVisibility(View.INVISIBLE);
                        Toast.makeText(activity.getActivity(), "回复失败，请稍后重试",
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.what == 10) {
                        // arg1 is used as a position in list for the reply dialog.
                        activity.ReplyDialog(msg.arg1);
                    }
                } catch (Exception e) {
                    // An exception in any branch is logged and the message is dropped, so the UI
                    // stays as it was.
                    Log.e("tag", e.toString());
                }
            }
        }
    }

}
