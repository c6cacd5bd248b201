/*
 * Asks the server for a QR code, hands it to the subclass to display, then checks its status every
 * three seconds. Each status reaches onStatusChanged together with its key. Server error 12010 is
 * passed to onQRCodeExpired, other server errors show their message, and any other failure shows a
 * generic toast. The polling subscription is kept in a field so a subclass can stop it, for
 * example through dispose, once a final status arrives.
 */
package dalsanex.tingshu.wear.ui.activity;

import dalsanex.tingshu.toast.ToastUtil;
import dalsanex.tingshu.wear.base.BaseActivity;
import dalsanex.tingshu.wear.base.CustomThrowable;
import dalsanex.tingshu.wear.base.DataResult;
import dalsanex.tingshu.wear.model.QRCodeInfo;
import dalsanex.tingshu.wear.model.QRCodeStatus;
import dalsanex.tingshu.wear.server.ServerApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public abstract class AbstractQRCodeActivity extends BaseActivity {
  /**
   * Holds the latest polling subscription, which is also registered through addDisposable.
   */
  protected Disposable disposable;

  private void queryStatus(int type, final String qrKey) {
    // repeatWhen subscribes again three seconds after each request completes, so a fresh status
    // query goes out about every three seconds. An error ends the loop and goes to the error
    // consumer, and polling does not resume.
    disposable = ServerApi.fetchQRCodeStatus(type, qrKey)
        .repeatWhen(new Function<Observable<Object>, ObservableSource<?>>() {
          @Override
          public ObservableSource<?> apply(Observable<Object> completions) {
            return delayRetry(completions);
          }
          private ObservableSource<?> delayRetry(Observable<Object> flowable) {
            return flowable.delay(3L, TimeUnit.SECONDS);
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<DataResult<QRCodeStatus>>() {
          @Override
          public void accept(DataResult<QRCodeStatus> result) {
            int status = result.getData().getQrcodeStatus();
            onStatusChanged(status, qrKey);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            if (throwable instanceof CustomThrowable) {
              CustomThrowable customThrowable = (CustomThrowable) throwable;
              // Status 12010 counts as an expired code; any other server status shows the server's
              // own message.
              if (customThrowable.status == 12010) {
                onQRCodeExpired();
              } else {
                ToastUtil.showToast(AbstractQRCodeActivity.this, customThrowable.msg);
              }
            } else {
              ToastUtil.showToast(AbstractQRCodeActivity.this, "查询失败");
            }
          }
        });
    addDisposable(disposable);
  }

  /**
   * On success, shows the code first and then starts polling with the key it returned. A failure
   * to create the code is ignored without a message.
   */
  protected void requestQRCode(final int type, int buyType, long sectionId, int buyCount) {
    addDisposable(ServerApi.createQRCode(type, buyType, sectionId, buyCount)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<DataResult<QRCodeInfo>>() {
          @Override
          public void accept(DataResult<QRCodeInfo> qrCodeInfoDataResult) {
            showQRCode(qrCodeInfoDataResult.data);
            queryStatus(type, qrCodeInfoDataResult.data.getQrcodeKey());
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
          }
        }));
  }

  protected abstract void onStatusChanged(int status, String qrKey);
  protected abstract void showQRCode(QRCodeInfo qrCodeInfo);
  protected abstract void onQRCodeExpired();

  /**
   * Does nothing when passed null.
   */
  protected void dispose(Disposable disposable) {
    if (disposable != null) {
      disposable.dispose();
    }
  }
}
