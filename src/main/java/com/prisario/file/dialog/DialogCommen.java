/*
 * Dialog activity that asks the user about a file task found by the "taskId" extra. Mode 0 asks
 * for storage access: confirm starts the access request with code 110, and onActivityResult takes
 * the tree root from the returned external-storage URI, records it in PathPermissionStore, takes
 * persistable read and write permission and resumes the task. Mode 1 warns before going on:
 * confirm marks the task confirmed and runs the next queued task, while back or cancel cancels it.
 * Tasks are looked up on every use through FileTask.find.
 */
package com.prisario.file.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.file.FileResourceIds;
import com.prisario.file.operation.task.FileTask;
import com.prisario.file.util.AccessRequester;
import com.prisario.file.util.FileTaskQueue;
import com.prisario.file.util.PathPermissionStore;

public class DialogCommen extends BaseDialogActivity {

	/**
	 * Both stay 0 when there is no intent or an extra is absent, so a missing mode shows the
	 * access prompt.
	 */
	private int mode, taskId;
	private TextView titleView, messageView, cancelButton, confirmButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(FileResourceIds.LayoutIds.libfile_dialog_commen);
		Intent intent = getIntent();
		if (intent != null) {
			mode = intent.getIntExtra("mode", 0);
			taskId = intent.getIntExtra("taskId", 0);
		}

		titleView = findViewById(FileResourceIds.IdIds.libfile_dialog_title);
		messageView = findViewById(FileResourceIds.IdIds.libfile_dialog_message);
		cancelButton = findViewById(FileResourceIds.IdIds.libfile_dialog_button_cancel);
		confirmButton = findViewById(FileResourceIds.IdIds.dialog_button_confirm);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		// Needs the views found above, and mode read from the intent, before it fills the texts.
		updateView();
	}

	// mode 0: request storage access, mode 1: warning before continuing
	private void updateView() {
		if (mode == 0) {
			titleView.setText(getResources().getString(FileResourceIds.StringIds.libfile_access_title));
			messageView.setText(getResources().getString(FileResourceIds.StringIds.libfile_access_message));
			confirmButton.setText(getResources().getString(FileResourceIds.StringIds.libfile_access_ok));
		} else if (mode == 1) {
			titleView.setText(getResources().getString(FileResourceIds.StringIds.libfile_warning_title));
			messageView.setText(getResources().getString(FileResourceIds.StringIds.libfile_warning_message));
			confirmButton.setText(getResources().getString(FileResourceIds.StringIds.libfile_dialog_confirm));

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 110 matches the request code that onClick passes to AccessRequester.requestAccess.
		if (requestCode == 110) {
			if (data != null) {
				final String ROOT_DOC_BEFORE = "content://com.android.externalstorage.documents/tree/";
				Uri uri = data.getData();
				if (uri != null) {
					String uriString = uri.toString();
					if (uriString == null)
						return;
					int start = uriString.indexOf(ROOT_DOC_BEFORE);
					if (start < 0)
						return;
					start += ROOT_DOC_BEFORE.length();
					// Stops when the prefix ends the string, leaving no root to read.
					if (start > (uriString.length() - 1))
						return;
					String root;
					// When "/document/" does not come after the root start, no root can be cut out
					// and nothing is recorded.
					int end = uriString.indexOf("/document/");
					if (end < 0)
						root = uriString.substring(start);
					else if (end > start)
						root = uriString.substring(start, end);
					else
						return;
					if (!TextUtils.isEmpty(root)) {
						PathPermissionStore.getInstance().addPath(root);
						// If taking the persistable permission fails, the error is only printed;
						// the path stays recorded and the success toast is still shown.
						try {
							getApplicationContext().getContentResolver().takePersistableUriPermission(uri,
									Intent.FLAG_GRANT_READ_URI_PERMISSION
											| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(this, getResources().getString(FileResourceIds.StringIds.libfile_access_result_success), Toast.LENGTH_SHORT).show();
						// The dialog closes only if the task is still found; otherwise it stays
						// open after the toast.
						FileTask fileTask = FileTask.find(taskId);
						if (fileTask != null) {
							fileTask.resume();
							finish();
						}
					} else {
						Toast.makeText(this, getResources().getString(FileResourceIds.StringIds.libfile_access_result_fail), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back in mode 0 resumes the task without access; in mode 1 it cancels the task. In both
		// cases super.onBackPressed then closes the dialog.
		if (mode == 0) {
			FileTask fileTask = FileTask.find(taskId);
			if (fileTask != null) {
				fileTask.resume();
				finish();
			}
		} else if (mode == 1) {
			FileTask fileTask = FileTask.find(taskId);
			if (fileTask != null) {
				fileTask.cancel();
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Cancel goes through onBackPressed, so it resumes or cancels the task the same way the
		// Back key does.
		if (v.getId() == FileResourceIds.IdIds.libfile_dialog_button_cancel) {
			onBackPressed();
		} else if (v.getId() == FileResourceIds.IdIds.dialog_button_confirm) {
			if (mode == 0) {
				AccessRequester.requestAccess(this, 110);
			} else if (mode == 1) {
				// The warning dialog does not finish itself here; only the task is confirmed and
				// the queue moves on.
				FileTask fileTask = FileTask.find(taskId);
				if (fileTask != null) {
					fileTask.confirm();
					FileTaskQueue.getInstance().executeNext();
				}
			}
		}
	}

}
