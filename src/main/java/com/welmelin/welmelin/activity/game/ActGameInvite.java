/*
 * Fills a multiple-choice list from the phone entries in the contacts provider. On API 23 and up
 * it first asks for READ_CONTACTS and closes if refused. Sending joins the ticked numbers into one
 * smsto: address, passes the edited text as sms_body to the SMS app and closes this screen.
 */
package com.welmelin.welmelin.activity.game;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;

import java.util.ArrayList;

/**
 * Invites the contacts the user ticks by SMS with the game's invitation text ("invitationMessage").
 */
public class ActGameInvite extends ActBase {

	/**
	 * Matched in onRequestPermissionsResult to tell this request from any other.
	 */
	private static final int REQUEST_CODE_ASK_CONTACTS_PERMISSION = 0;

	private EditText etMessage;
	private ListView lvContacts;
	/**
	 * numbers and contacts grow together in readContacts, so index i in both is the same row.
	 * numbers holds the dialable form, contacts the shown "name  number" text.
	 */
	private ArrayList<String> numbers = new ArrayList<String>();
	private ArrayList<String> contacts = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_game_invite);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.sms_invite_title);
		findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etMessage = (EditText) findViewById(R.id.et_message);
		etMessage.setText(getIntent().getStringExtra("invitationMessage"));
		lvContacts = (ListView) findViewById(R.id.lv_contacts);
		// The adapter wraps the contacts list itself, so readContacts only adds to it and
		// notifies.
		lvContacts.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, contacts));
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		// Below API 23 the permission was granted at install, so contacts are read at once.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_CONTACTS_PERMISSION);
		} else {
			readContacts();
		}
	}

	private void readContacts() {
		// One row per phone number, not per person, sorted by display name, so a person with two
		// numbers shows twice.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				contacts.add(cursor.getString(0) + "  " + cursor.getString(1));
				// Only spaces are removed; dashes or brackets stay in the number.
				numbers.add(cursor.getString(1).replaceAll(" ", ""));
			}
			cursor.close();
		}
		((ArrayAdapter<?>) lvContacts.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Opens the SMS composer addressed to the ticked contacts, e.g. "smsto:138…;139…".
	 */
	private void send() {
		StringBuilder to = new StringBuilder();
		// Holds every position whose state was ever set, including ones later unticked, hence the
		// valueAt check.
		SparseBooleanArray checked = lvContacts.getCheckedItemPositions();
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				// A ";" goes before every number but the first, e.g. ticked positions 0 and 2 give
				// "n0;n2". The list has no header rows, so positions match indices in numbers.
				to.append(to.length() == 0 ? "" : ";").append(numbers.get(checked.keyAt(i)));
			}
		}
		// With nothing ticked the Uri is "smsto:" with no recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
		intent.putExtra("sms_body", etMessage.getText().toString());
		startActivity(intent);
		// The screen closes right after handing off, whether or not a message is sent.
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE_ASK_CONTACTS_PERMISSION) {
			// An empty result, as after an interrupted request, counts as refused and closes the
			// screen.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				readContacts();
			} else {
				finish();
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
