/*
 * Shows a fixed withdrawal-success message with the toolbar's back and right buttons hidden. Its
 * only action, doGotoMyAccount, opens the account screen and refreshes the user profile, and it
 * closes this screen once the refresh callback fires.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class WithDrawSuccessActivity extends Activity {

	private TextView tv_main;
	private final String success_word = "您已提现成功，账户余额已清零，您本次提现的金额将在3天内转入您的账户，请注意查收。\r\n" +
"\r\n" +
"如有问题，请联系我们电话：\r\n" +
"\r\n" +
"021-00000000（10：00-19：00）\r\n" +
"\r\n" +
"邮箱：help@mail.example" +
"QQ群：\r\n" +
"\r\n" +
"100000000\r\n" +
"\r\n" +
"感谢您使用陪你练。";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_draw_success);
		
		initViews();
	}
	
	private void initViews(){
		tv_main = findViewById(R.id.tv_main);
		tv_main.setText(success_word);
		// Hiding both toolbar buttons leaves doGotoMyAccount as the on-screen way out.
		this.findViewById(R.id.back).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.title)).setText("提现成功");
	}
	
	/**
	 * Has the signature of a layout onClick handler, which takes the clicked View.
	 */
	public void doGotoMyAccount(View view){
		Intent it = new Intent(this, MyAccountActivity.class);
		startActivity(it);
		//更新数据，完成后关闭本页
		MainActivity.getUserProfile(MainActivity.mainActivity, new MyAccountActivity.MainActiviyRefreshCallBack(){

			@Override
			public void ReFreshEnd() {
				// Finishes only when the profile refresh reports completion, so this screen stays
				// open behind the account screen until then.
				WithDrawSuccessActivity.this.finish();
			}
			
		});
	}
}
