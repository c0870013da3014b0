/*
 * Lists the text templates held by VoiceManager. The user can rename a template, edit its content
 * in AddTxtActivity, delete it, or pick an approved one to return to the host activity. Row views
 * carry their list position in their tag, and onClick uses that to find the template to act on.
 * Every change to txtList is followed by a notifyDataSetChanged call and by VoiceManager.saveTxts.
 * Deletion also sends a request to the server. refreshList swaps in a new list from outside, saves
 * it and rebuilds the adapter once the view exists.
 */
package com.zalvenor.www.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zalvenor.www.AddTxtActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.TxtNoteActivity;
import com.zalvenor.www.adapter.TxtAdapter;
import com.zalvenor.www.bean.Sound;
import com.zalvenor.www.bean.Txt;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.VoiceManager;
import com.zalvenor.www.view.DeleteTemplateView;
import com.zalvenor.www.view.EditNameView;

import java.util.List;

/**
 * 文本模板
 */
public class TxtTempletFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	final String tag = "TxtTempletFragment";

	private List<Txt> txtList;
	private TxtAdapter adapter;
	private ListView listView;
	/**
	 * Request codes for launching AddTxtActivity to add a new template or to edit an existing one.
	 */
	private final int requestAdd = 24;
	private final int requestEdit = 25;
	/**
	 * Index of the template being edited, set before launching the editor and read when the result
	 * returns.
	 */
	private int editPosition;

	/**
	 * Each dialog field is non-null only while its popup is shown; handleBackKey uses this to
	 * close it.
	 */
	private DeleteTemplateView deleteDialog;
	private EditNameView editDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is loaded once here; later changes are made on it in place, and saveTxts writes
		// it back.
		txtList = VoiceManager.getTxts(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_templet_txt, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.findViewById(R.id.txt_add).setOnClickListener(this);
		view.findViewById(R.id.help).setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		// This fragment is given to the adapter; the else branch in onClick handles row views
		// whose tag holds a position.
		adapter = new TxtAdapter(txtList, this, true);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 控件事件处理
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.help) {// 帮助
			Intent intent = new Intent(getActivity(), TxtNoteActivity.class);
			startActivity(intent);
		} else if (id == R.id.txt_add) {// 添加文本模板
			Intent intent = new Intent(getActivity(), AddTxtActivity.class);
			startActivityForResult(intent, requestAdd);
		} else {
			// A tag that yields -1, or a position beyond the list, is ignored.
			final int position = PhoneUtils.toInt(v.getTag());
			final Txt txt;
			if (position == -1 || position >= txtList.size()) {
				return;
			}
			txt = txtList.get(position);
			if (id == R.id.editname) {//编辑模板名称

				// Rename changes only the local title and saves locally; no server call is made.
				editDialog = new EditNameView(getActivity(), new EditNameView.EditNameListener() {
					@Override
					public void onCancel() {
						PopupUtils.dismiss(editDialog.getView());
						editDialog = null;
					}

					@Override
					public void onConfirm(String newName) {
						PopupUtils.dismiss(editDialog.getView());
						editDialog = null;
						// The template is looked up again by the captured position when the user
						// confirms.
						Txt txt = txtList.get(position);
						txt.setTitle(newName);
						adapter.notifyDataSetChanged();
						VoiceManager.saveTxts(getActivity(), txtList);
					}
				});
				editDialog.setTitle("修改模板名称");
				PopupUtils.show(getActivity(), editDialog.getView());
			} else if (id == R.id.edit_content) {//编辑模板内容

				editPosition = position;
				// The editor gets the current name, content and id, with the id passed as a
				// string.
				Intent intent = new Intent(getActivity(), AddTxtActivity.class).putExtra("name", txt.getTitle()).putExtra("content", txt.getContents()).putExtra("tpl_id", String.valueOf(txt.getId()));
				startActivityForResult(intent, requestEdit);
			} else if (id == R.id.delete) {//删除模板
				deleteDialog = new DeleteTemplateView(getActivity(), new EditNameView.EditNameListener() {
					@Override
					public void onCancel() {
						PopupUtils.dismiss(deleteDialog.getView());
						deleteDialog = null;
					}

					@Override
					public void onConfirm(String newName) {

						PopupUtils.dismiss(deleteDialog.getView());
						deleteDialog = null;
						// The entry is removed and saved locally before the server request, so it
						// stays removed whatever the server answers.
						Txt txt = txtList.remove(position);
						adapter.notifyDataSetChanged();
						VoiceManager.saveTxts(getActivity(), txtList);
						deleteTemplet(txt);
					}
				});
				PopupUtils.show(getActivity(), deleteDialog.getView());
			}

		}
	}

	/**
	 * 删除模板
	 */
	private void deleteTemplet(final Txt txt) {

		// Credentials are read straight from the "user_set" preferences, and both username and
		// token are encoded.
		SharedPreferences preferences = getActivity().getSharedPreferences("user_set", Context.MODE_PRIVATE);
		String username = preferences.getString("username", "");
		String token = preferences.getString("token", "");

		username = StringUtils.encode(username);
		token = StringUtils.encode(token);
		ExpressApi.getInstance().deleteVoiceTpl(username, token, txt.getId() + "", new OkHttpDns.Callback() {
			@Override
			public void execute(int status, String functionName, List<okhttp3.Cookie> callback) {
				// The server reply is only logged.
				Log.e(tag, txt.getId() + ":" + functionName);
			}
		}, getContext());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Txt txt = txtList.get(position);
		// Only isPass 1 can be picked; 0 and 3 show a toast, and any other value does nothing.
		int isPass = txt.isPass();
		if (isPass == 0) {
			ToastUtils.showToast(getActivity(), "没有通过审核不能选择!");
		} else if (isPass == 1) {//可用
			Intent intent = new Intent();
			// The template id, title, content, type and voice key go back to the host activity,
			// which is then finished.
			intent.putExtra("data", txt.getId());
			intent.putExtra("title", txt.getTitle());
			intent.putExtra("con", txt.getContents());
			intent.putExtra("stype", Sound.STYPE_TXT);
			intent.putExtra("voicekey", txt.getVoicekey());
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else if (isPass == 3) {
			ToastUtils.showToast(getActivity(), "没有通过审核不能选择!");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK result returns here; the branches below match resultCode, not requestCode,
		// against requestAdd and requestEdit.
		if (resultCode == Activity.RESULT_OK) {
			return;
		}
		if (resultCode == requestAdd) {
			String d = data.getStringExtra("data");
			// Gson turns the returned "data" JSON into a Txt; a null result adds nothing.
			Txt txt = new Gson().fromJson(d, Txt.class);
			if (txt != null) {
				txtList.add(txt);
				adapter.notifyDataSetChanged();
				VoiceManager.saveTxts(getActivity(), txtList);
			}
		} else if (resultCode == requestEdit) {
			String d = data.getStringExtra("data");
			Txt editTxt = new Gson().fromJson(d, Txt.class);
			// Title, pass state and content are copied onto the entry at editPosition; its other
			// fields are kept.
			Txt txt = txtList.get(editPosition);
			txt.setTitle(editTxt.getTitle());
			txt.setisPass(editTxt.isPass());
			txt.setContents(editTxt.getContents());
			VoiceManager.saveTxts(getActivity(), txtList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 处理back 按键
	 */
	public boolean handleBackKey(int keyCode, KeyEvent event) {
		// Only a back key press (ACTION_DOWN) is handled. An open rename popup is closed and the
		// key consumed. An open delete popup is closed, but false is still returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (editDialog != null) {
				PopupUtils.dismiss(editDialog.getView());
				editDialog = null;
				return true;
			}
			if (deleteDialog != null) {
				PopupUtils.dismiss(deleteDialog.getView());
				deleteDialog = null;
			}
		}
		return false;
	}

	/**
	 * The list reference is replaced; the adapter is rebuilt only once the view exists, and the
	 * new list is always saved.
	 */
	public void refreshList(List<Txt> txts) {
		this.txtList = txts;
		if (listView != null) {
			adapter = new TxtAdapter(txtList, this, true);
			listView.setAdapter(adapter);
		}
		VoiceManager.saveTxts(getActivity(), txts);
	}
}
