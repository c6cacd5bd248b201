/*
 * Shows the about page and fills the version line by formatting a string resource with a fixed
 * version text.
 */
package dalsanex.tingshu.wear.ui.activity;

import android.widget.TextView;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.BaseActivity;

/**
 * APP 关于 页面
 */
public class AppAboutActivity extends BaseActivity {
  @Override
  public int getLayoutId() {
    return R.layout.act_about;
  }

  @Override
  protected void initView() {
    super.initView();
    TextView versionView = findViewById(R.id.tv_version);
    versionView.setText(getString(R.string.app_about_version, "2.1.4"));
  }

}
