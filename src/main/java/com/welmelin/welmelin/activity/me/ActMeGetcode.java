/*
 * Shows referral codes or contacts taken from the phone's address book, and acts on a tap
 * according to the "flag" extra. onCreate builds the list, then either asks for READ_CONTACTS or
 * goes straight to sendContacts. The permission callback resumes that step, or closes the screen
 * when it is refused. sendContacts posts the whole address book to one of two endpoints chosen by
 * flag, and onSuccessReply replaces the shared dataCodes list with the reply and redraws it. The
 * system-code button fills the same list from another request, so dataCodes is the single source
 * of rows for the adapter and the tap handler.
 */
package com.welmelin.welmelin.activity.me;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.list.IFListAdapter;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Codes;
import com.welmelin.welmelin.model.Getcontactsonline;

import java.util.ArrayList;

/**
 * Referral codes from the address book. flag "2" (ActExploreAddReferralCode, for result): the
 * contacts' codes, or the system's, and a tap returns "code". flag "1" (ActMeCredits): the contacts
 * as found on the server, and a tap invites one by SMS with the user's own code (their phone).
 */
public class ActMeGetcode extends ActBase {

	/**
	 * Query codes passed to the network calls and matched in onSuccessReply; both lead to the same
	 * list refresh.
	 */
	private static final int NET_ADDRESSBOOK = 1;
	private static final int NET_SYSTEM = 2;
	/**
	 * Request code matched in onRequestPermissionsResult to recognise the contacts request.
	 */
	private static final int REQUEST_CODE_ASK_CONTACTS_PERMISSION = 0;

	/**
	 * Read once in onCreate and decides the title, the system button, the endpoint and the tap
	 * action. Any value other than "2", a missing extra included, takes the invite path.
	 */
	private String flag;
	/**
	 * Backing list shared by the adapter and the tap handler. It is only cleared and refilled in
	 * onSuccessReply, so a tapped position always indexes the row shown.
	 */
	private ArrayList<Codes> dataCodes = new ArrayList<Codes>();
	private IFListAdapter<Codes> adapterCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_getcode);
		flag = getIntent().getStringExtra("flag");
		findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		View btnSystem = findViewById(R.id.btn_system);
		if ("2".equals(flag)) {
			tvTitle.setText(R.string.choose_referral_code_title);
			btnSystem.setVisibility(View.VISIBLE);
			btnSystem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No params are sent; the reply replaces whatever the address-book request put
					// in the list.
					IFGetNetworkData(ConstantUrl.ACCOUNT_GETSYSTEMREFERRALCODE, null, Getcontactsonline.class, NET_SYSTEM);
				}
			});
		} else {
			tvTitle.setText(R.string.invite_friends_title);
		}

		adapterCodes = new IFListAdapter<Codes>(dataCodes, this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(c.get()).inflate(R.layout.item_me_getcode, parent, false);
				}
				Codes codes = getItem(position);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(codes.name);
				((TextView) convertView.findViewById(R.id.tv_phone)).setText(codes.phone);
				((TextView) convertView.findViewById(R.id.tv_code)).setText(codes.code);
				return convertView;
			}
		};
		ListView lvCodes = (ListView) findViewById(R.id.lv_codes);
		lvCodes.setAdapter(adapterCodes);
		lvCodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Codes codes = dataCodes.get(position);
				if ("2".equals(flag)) {
					setResult(RESULT_OK, new Intent().putExtra("code", codes.code));
					finish();
				} else {
					// An smsto: URI with the contact's number opens an SMS app addressed to that
					// contact. The body is invite_with_code filled with the USERPHONE value saved
					// in preferences.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + codes.phone));
					intent.putExtra("sms_body", getString(R.string.invite_with_code,
							ActionCommon.readPreference(getApplicationContext(), "USERPHONE", "")));
					startActivity(intent);
				}
			}
		});

		// Runtime permissions exist only from API 23. Below that, or when access is already
		// granted, the contacts are read at once; otherwise sendContacts waits for
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_CONTACTS_PERMISSION);
		} else {
			sendContacts();
		}
	}

	/**
	 * Posts the contacts as comma-joined "strname" and "strphone", aligned by index.
	 */
	private void sendContacts() {
		StringBuilder names = new StringBuilder();
		StringBuilder phones = new StringBuilder();
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// isFirst leaves out the leading comma, so names and phones stay aligned by index.
				// For contacts A with "1 2" and B with "3", the loop builds "A,B" and "12,3".
				String separator = cursor.isFirst() ? "" : ",";
				// Commas are stripped from names so that one name cannot split the comma-joined
				// list into more entries than there are phones.
				names.append(separator).append(cursor.getString(0).replaceAll(",", ""));
				phones.append(separator).append(cursor.getString(1).replaceAll(" ", ""));
			}
			cursor.close();
		}
		RequestParams params = new RequestParams();
		params.put("strname", names.toString());
		params.put("strphone", phones.toString());
		// flag "2" asks for the contacts' referral codes; any other flag asks for the same
		// contacts as found on the server. Both replies are parsed as Getcontactsonline.
		IFPostNetworkData("2".equals(flag) ? ConstantUrl.ACCOUNT_GETREFERRALCODEFROMADDRESSBOOK
				: ConstantUrl.COMMON_GETISFOLLOWEDFROMADDRESSBOOK, params, Getcontactsonline.class, NET_ADDRESSBOOK);
	}

	@Override
	public void onSuccessReply(Object object, int queryCode) {
		super.onSuccessReply(object, queryCode);
		switch (queryCode) {
		case NET_ADDRESSBOOK:
		case NET_SYSTEM:
			// Clearing first makes each reply replace the list instead of adding to it.
			dataCodes.clear();
			dataCodes.addAll(((Getcontactsonline) object).getListItem());
			adapterCodes.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE_ASK_CONTACTS_PERMISSION) {
			// An empty grantResults, as from an interrupted request, counts as refusal and closes
			// the screen, because nothing is loaded without the contacts.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				sendContacts();
			} else {
				finish();
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
