package com.drarano.epccp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.process.UpdatePerInfoThread;
import com.drarano.epccp.util.Utils;
import com.drarano.epccphandle.util.ValueUtils;

/**
 * 个人信息：修改昵称、性别、QQ 与邮箱，提交(112)成功后回到主界面
 */
public class PersonalInfoActivity extends ParentFragmentActivity {
	/** 性别：0 保密，1 男，2 女 */
	private static final int[] SEX_BUTTONS = { R.id.rd_personalinfo_secrecy, R.id.rd_personalinfo_male,
			R.id.rd_personalinfo_women };

	private EditText et_personalinfo_nickname, et_personalinfo_qq, et_personalinfo_email;
	private RadioGroup rg_personalinfo_sex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_personalinfo);
		dynamicSetHelp("个人信息", this);

		et_personalinfo_nickname = (EditText) findViewById(R.id.et_personalinfo_nickname);
		et_personalinfo_qq = (EditText) findViewById(R.id.et_personalinfo_qq);
		et_personalinfo_email = (EditText) findViewById(R.id.et_personalinfo_email);
		rg_personalinfo_sex = (RadioGroup) findViewById(R.id.rg_personalinfo_sex);
		findViewById(R.id.btn_setting_finish).setOnClickListener(this);

		ValueUtils values = ValueUtils.getInstance();
		et_personalinfo_nickname.setText(values.getNkname());
		et_personalinfo_qq.setText(values.getQq());
		et_personalinfo_email.setText(values.getEmail());
		int sex = values.getSexInt();
		// Out-of-range stored values (e.g. -1 or 3) fall back to index 0, the "secret" button,
		// instead of throwing.
		rg_personalinfo_sex.check(SEX_BUTTONS[sex >= 0 && sex < SEX_BUTTONS.length ? sex : 0]);
	}

	@Override
	public void onClick(View v) {
		String nickname = et_personalinfo_nickname.getText().toString().trim();
		// Only the nickname is required; empty QQ and email are accepted.
		if (Utils.isNull(nickname)) {
			showToast("昵称不能为空！");
			et_personalinfo_nickname.requestFocus();
			return;
		}
		ValueUtils values = ValueUtils.getInstance();
		// The values are written into ValueUtils before the update thread starts.
		values.setNkname(nickname);
		values.setQq(et_personalinfo_qq.getText().toString().trim());
		values.setEmail(et_personalinfo_email.getText().toString().trim());
		// The array index is the stored sex value. If no button matches, the previous value stays.
		for (int sex = 0; sex < SEX_BUTTONS.length; sex++) {
			if (SEX_BUTTONS[sex] == rg_personalinfo_sex.getCheckedRadioButtonId()) {
				values.setSexInt(sex);
			}
		}
		new Thread(new UpdatePerInfoThread(this)).start();
	}

}
