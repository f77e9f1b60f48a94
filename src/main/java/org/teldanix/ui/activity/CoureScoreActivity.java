/*
 * Lets the user score a course evaluation with one tick row per criterion passed in the intent, a
 * star rating and a comment with a 200-character counter. onCreate builds the rows and links each
 * checkbox to its criterion's value. Submitting requires a non-blank comment, and then
 * requesetData packs the criteria as JSON and sends them, with the rating and comment, through
 * EvaluationEngine. On success the saved Evaluation is returned to the caller and the activity
 * finishes; on failure the submit button is re-enabled.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.text.Editable;
import android.text.TextWatcher;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.evaluation.Evaluation;
import org.teldanix.bean.evaluation.TotalEvauationItem;
import org.teldanix.engine.EvaluationEngine;
import org.jsoup.internal.StringUtil;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.WtToast;

public class CoureScoreActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CoureScoreActivity" ;
    private RatingBar rb;
    private Button bt_submit;
    private EditText edit;
    private EvaluationEngine engine;
    /**
     * Identifies the evaluation being saved; read from the intent extra "evaluationID".
     */
    private String evaluationID;
    private float star;
    /**
     * Stays null until requesetData reads a non-blank comment.
     */
    private String comment;
    private LinearLayout ll_content;
    private ImageButton iv_back;
    /**
     * Criteria from the intent. Each item's value is 1.0 or 0.0 according to its checkbox and is
     * sent in the JSON array.
     */
    List<TotalEvauationItem> evaluation = new ArrayList<TotalEvauationItem>();
    TextView num;
    ProgressBar bar;

    /**
     * 得到用户输入数据并提交
     */
    private void requesetData() {

        // The comment is taken only when it is non-blank. onClick already requires that, so on
        // that path it is always set.
        star = rb.getRating();
        if (!StringUtil.isBlank(edit.getText().toString())) {
            comment = edit.getText().toString();
        }

        // Builds an array like [{"id":..,"name":..,"value":1.0},{..,"value":0.0}], with one object
        // per criterion in list order. An item whose put fails is left out.
        JSONArray statusJosnArrary = new JSONArray();
        for (int i = 0; i < evaluation.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", evaluation.get(i).getId());
                object.put("name", evaluation.get(i).getName());
                object.put("value", evaluation.get(i).getValue());

                statusJosnArrary.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The callback runs when the engine answers, and it resets the bar visibility and the
        // button's clickable state that onClick set.
        engine.saveEvaluation(new SimpleAnalyzeBackBlock<Evaluation>(){
            @Override
            public void OnAnalyzeBackBlockSingle(StateResult state,
                                                 Evaluation object) {
                super.OnAnalyzeBackBlockSingle(state, object);

                bar.setVisibility(View.GONE);
                if (state.getResultCode().equals(
                        CommonResult.ResultCode.RESULT_CODE_SUCCESS)) {
                    WtToast.show(CoureScoreActivity.this, "提交成功！");
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    // Result code 1, with the returned Evaluation stored as parcelable "eva"
                    // inside a bundle that is put under "ext"; the caller must unpack both layers.
                    bundle.putParcelable("eva",object);
                    intent.putExtra("ext",bundle);
                    setResult(1,intent);
                    finish();
                }else{
                    // Re-enabling the button lets the user retry. The progress bar was already
                    // hidden above, which also clears onClick's in-flight guard.
                    bt_submit.setClickable(true);
                    WtToast.show(CoureScoreActivity.this, "提交失败！");
                }
            }
        }, evaluationID, statusJosnArrary.toString(),star,comment);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_evaluation);

        if (getIntent() != null) {
            evaluationID = getIntent().getStringExtra("evaluationID");
            evaluation = (List<TotalEvauationItem>) getIntent()
                    .getSerializableExtra("evaluation");
        }

        rb = (RatingBar) findViewById(R.id.rb);
        edit = (EditText) findViewById(R.id.edit);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        num = (TextView) findViewById(R.id.num);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
        iv_back = (ImageButton) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        bar= (ProgressBar) findViewById(R.id.bar);
        // The engine is obtained from BeanFactory by interface, so the concrete implementation is
        // chosen there.
        engine = (EvaluationEngine) BeanFactory.getImpl(EvaluationEngine.class);

        // Inflates one row per criterion and appends it to ll_content in list order.
        if (evaluation.size() > 0) {
            for (int i = 0; i < evaluation.size(); i++) {
                View convertView = View.inflate(this,
                        R.layout.listview_item_totalcheck, null);
                TextView tv_title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                final CheckBox cb_score = (CheckBox) convertView
                        .findViewById(R.id.cb_score);

                cb_score.setVisibility(View.VISIBLE);

                tv_title.setText(evaluation.get(i).getName());
                ll_content.addView(convertView);
            }

        }

        // Assumes child i of ll_content is the row for criterion i, as added above. Every value
        // starts at 1.0 before any toggle; after that, checked sets 1.0 and unchecked sets 0.0.
        // temp captures i for the listener.
        for (int i = 0; i < evaluation.size(); i++) {
            final CheckBox cb_score = (CheckBox) ll_content.getChildAt(i)
                    .findViewById(R.id.cb_score);

            evaluation.get(i).setValue(1.0);

            final int temp = i;
            cb_score
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton arg0,
                                                     boolean arg1) {
                            if (arg1) {
                                evaluation.get(temp).setValue(1.0);
                            } else {
                                evaluation.get(temp).setValue(0.0);
                            }
                        }
                    });
        }

        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Warns when the text reaches exactly 200 characters; this watcher does not itself
                // block longer input.
                if (200 == s.length()) {
                    WtToast.show(CoureScoreActivity.this, "最多200字哦！");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each edit the counter reads, for example, "37/200".
                num.setText(s.length() + "/200");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_submit:
                // Submitting needs a non-blank comment. A visible progress bar means a request is
                // already in flight, so repeated taps send nothing more.
                if(StringUtils.isNotBlank(edit.getText().toString())) {
                    if (bar.getVisibility() != View.VISIBLE) {
                        bt_submit.setClickable(false);
                        bar.setVisibility(View.VISIBLE);
                        requesetData();
                    }
                }else{
                    WtToast.show(this,"请输入评价内容");
                }
                break;
        }
    }
}
