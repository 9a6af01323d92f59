/*
 * Screen that captures a signature drawn in SignatureView and returns it as a saved image path.
 * Back finishes without a result, and clear wipes the drawing. Save writes the drawing on an io
 * thread. On the main thread it then returns the path with RESULT_OK and finishes. Subscriptions
 * are collected so that onDestroy can drop a save that is still running. A failure only shows a
 * toast and leaves the screen open.
 */
package com.vellalor.doctorplus.ui.register.certificate.signature

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.util.SavePathBuilder
import com.vellalor.doctorplus.util.StatusBarUtil

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class SignatureActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * The calling screen reads the saved file path from the result Intent under this key.
         */
        const val KEY_RESULT_PATH = "KEY_RESULT_PATH"
    }

    /**
     * Created in onCreate; stays null before that.
     */
    private var compositeDisposable: CompositeDisposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        StatusBarUtil.setLightStatusBar(this, true, false)
        setContentView(R.layout.activity_signature)
        compositeDisposable = CompositeDisposable()
        findViewById<LinearLayout>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_clear).setOnClickListener(this)
        findViewById<TextView>(R.id.save_signature).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes any pending save, so its onNext cannot run setResult or finish after
        // destruction.
        compositeDisposable?.clear()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.back -> finish()

            R.id.layout_clear -> findViewById<SignatureView>(R.id.signature_view).clear()

            R.id.save_signature -> {
                // The emitted true only triggers the chain; the save work runs inside flatMap on
                // the io scheduler.
                Observable.just(true)
                        .subscribeOn(Schedulers.io())
                        .flatMap {
                            // Every save targets the same file name under the pictures save path.
                            val path = SavePathBuilder("pictures", null).getSavePath() + "doctorSignature.png"
                            findViewById<SignatureView>(R.id.signature_view).save(path, true, 10)
                            Observable.just(path)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<String> {
                            override fun onSubscribe(d: Disposable) {
                                // Registered so that onDestroy can cancel this save.
                                compositeDisposable?.add(d)
                            }

                            // Runs on the main thread because of observeOn, so setting the result
                            // and finishing are done there.
                            override fun onNext(path: String) {
                                val data = Intent()
                                data.putExtra(KEY_RESULT_PATH, path)
                                setResult(RESULT_OK, data)
                                finish()
                            }

                            override fun onError(e: Throwable) {
                                // The message includes the exception's string form, followed by a
                                // period.
                                Toast.makeText(this@SignatureActivity, "生成签名失败$e.", Toast.LENGTH_SHORT).show()
                            }

                            // Nothing is left to do here, because onNext has already finished the
                            // activity.
                            override fun onComplete() {}
                        })
            }

            else -> {
                // do nothing
            }
        }
    }
}
