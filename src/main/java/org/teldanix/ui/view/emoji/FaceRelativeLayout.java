/*
 * Sets up an input row over an emoji grid. onFinishInflate adds default children when needed and
 * looks up the views. It wires the face button to swap between the soft keyboard and the panel. It
 * fills gv_face from FaceConversionUtil's list plus a trailing delete cell. Every grid tap goes
 * through onEmoji, which first edits et_sendmessage and then notifies the listener.
 */
package org.teldanix.ui.view.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Input row (face button, et_sendmessage, btn_send) over the emoji panel ll_facechoose. Its
 * children come from R.layout.face_relative_layout unless the XML declares them. A tapped emoji
 * goes into et_sendmessage (when that is shown) and to the OnCorpusSelectedListener; the last
 * cell is the delete key, which removes a whole [code] before the cursor.
 */
public class FaceRelativeLayout extends RelativeLayout {

	/**
	 * onCorpusSelected is called for every tap, the delete cell included; onCorpusDeleted follows
	 * it only for the delete cell.
	 */
	public interface OnCorpusSelectedListener {
		void onCorpusSelected(ChatEmoji emoji);

		void onCorpusDeleted();
	}

	private OnCorpusSelectedListener listener;
	private View llInput;
	private View panel;
	private ImageButton btnFace;
	private EditText etSend;
	/**
	 * Grid positions index this list: the emojis in asset order, then the delete cell last.
	 */
	private final List<ChatEmoji> cells = new ArrayList<ChatEmoji>();

	public FaceRelativeLayout(Context context) {
		super(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only ll_facechoose is checked, so XML that declares it must also declare ll_input,
		// btn_face, et_sendmessage and gv_face, which are looked up below with no fallback.
		if (findViewById(R.id.ll_facechoose) == null) {
			inflate(getContext(), R.layout.face_relative_layout, this);
		}
		llInput = findViewById(R.id.ll_input);
		panel = findViewById(R.id.ll_facechoose);
		btnFace = (ImageButton) findViewById(R.id.btn_face);
		etSend = (EditText) findViewById(R.id.et_sendmessage);
		btnFace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Panel shown: hide it, restore the face icon and bring the keyboard back;
				// otherwise the keyboard is hidden before the panel opens.
				if (panel.getVisibility() == View.VISIBLE) {
					panel.setVisibility(View.GONE);
					updateBtnFace(true);
					imm.showSoftInput(etSend, 0);
				} else {
					imm.hideSoftInputFromWindow(etSend.getWindowToken(), 0);
					setFaceVisible();
				}
			}
		});
		FaceConversionUtil util = FaceConversionUtil.getInstace();
		// getFileText reads the asset only while its list is empty, so later layouts reuse the
		// parsed list; it must run before the copy below.
		util.getFileText(getContext());
		// Copied into cells so that appending the delete cell leaves the shared emoji list
		// unchanged.
		cells.addAll(util.emojis);
		// The delete cell is told apart by its drawable id, and its empty code keeps it from
		// inserting text.
		cells.add(new ChatEmoji(R.drawable.face_del_icon, ""));
		GridView grid = (GridView) findViewById(R.id.gv_face);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return cells.size();
			}

			@Override
			public Object getItem(int position) {
				return cells.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					// Cells are 40 dp square, e.g. 80 px at density 2.0.
					int size = (int) (40 * getResources().getDisplayMetrics().density);
					iv = new ImageView(getContext());
					iv.setLayoutParams(new GridView.LayoutParams(size, size));
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				iv.setImageResource(cells.get(position).getId());
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onEmoji(cells.get(position));
			}
		});
	}

	private void onEmoji(ChatEmoji emoji) {
		boolean delete = emoji.getId() == R.drawable.face_del_icon;
		// When the text box is not shown, e.g. after setEtBtGone, nothing is edited but the
		// listener is still told.
		if (etSend.isShown()) {
			Editable text = etSend.getText();
			int selection = etSend.getSelectionStart();
			if (delete) {
				if (selection > 0) {
					int start = selection - 1;
					// For "hi[smile]" with the cursor at 9, the char at 8 is ']', lastIndexOf('[',
					// 8) gives 2, and 2..9 is deleted, leaving "hi"; otherwise, or with no '['
					// before, one char is removed.
					if (text.charAt(start) == ']') {
						int open = text.toString().lastIndexOf('[', start);
						if (open >= 0) {
							start = open;
						}
					}
					text.delete(start, selection);
				}
			} else if (!TextUtils.isEmpty(emoji.getCharacter())) {
				// getSelectionStart gives -1 when there is no cursor, so the emoji then goes to
				// the start; the inserted text is the code itself with the image span drawn over
				// it.
				text.insert(Math.max(selection, 0), FaceConversionUtil.getInstace()
						.addFace(getContext(), emoji.getId(), emoji.getCharacter()));
			}
		}
		// The listener is told after the box has been edited.
		if (listener != null) {
			listener.onCorpusSelected(emoji);
			if (delete) {
				listener.onCorpusDeleted();
			}
		}
	}

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		this.listener = listener;
	}

	/** Hides the input row, for screens that bring their own text box. */
	public void setEtBtGone() {
		llInput.setVisibility(View.GONE);
	}

	/** Opens the emoji panel. */
	public void setFaceVisible() {
		panel.setVisibility(View.VISIBLE);
		updateBtnFace(false);
	}

	public void setFaceButtonVisible(boolean visible) {
		btnFace.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** true: the face button offers the panel; false: it offers the keyboard back. */
	public void updateBtnFace(boolean face) {
		// Shows iv_face while the panel is closed and iv_face_pressed while it is open.
		btnFace.setImageResource(face ? R.drawable.iv_face : R.drawable.iv_face_pressed);
	}
}
