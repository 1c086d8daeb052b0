/*
 * Base RxJava observer for network calls. Each emitted value becomes a handleResult call. Each
 * error becomes a toast, chosen by exception type, plus a handleErrorMessage call; subclasses
 * implement both handlers. When built with a CompositeDisposable, each subscription is added to it
 * so the owner can dispose all of them at once. onSubscribe also checks connectivity when the
 * request is subscribed.
 */
package com.meltatec.school.base;

import com.google.gson.JsonParseException;
import com.meltatec.school.R;
import com.meltatec.school.networks.ServerResponseException;
import com.meltatec.school.utlis.NetworkUtils;

import app.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * @desc 网络请求回调接口
 */
public abstract class BaseObserver<T> implements Observer<T> {

    /**
     * Container supplied by the owner; it stays null with the no-arg constructor, and then
     * subscriptions are not collected anywhere.
     */
    public CompositeDisposable disposable;

    /**
     * Categories that showExceptionToast maps to string resources; UNKNOWN_ERROR has no case of
     * its own and is handled by the default branch.
     */
    public enum ExceptionReason {

        PARSE_ERROR,//数据解析异常
        BAD_NETWORK,//网络异常
        CONNECT_ERROR,//网络连接失败
        CONNECT_TIMEOUT,//网络请求超时
        UNKNOWN_ERROR//未知异常

    }

    @Override
    public void onSubscribe(Disposable d) {
        // Without a network it calls onComplete and shows a toast, but d is not disposed, so the
        // upstream request still goes ahead.
        if (!NetworkUtils.isNetworkAvailable()) {
            onComplete();
            ToastUtils.showToast(R.string.please_open_the_network);
        }
        if (disposable != null) {
            disposable.add(d);
        }
    }

    @Override
    public void onNext(T t) {
        handleResult(t);
    }

    @Override
    public void onError(Throwable e) {
        // The branches are tested in order, so an HttpException is matched before any IO subclass;
        // any status other than 400 and 401 shows the bad-network toast.
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // For 400 and 401 the raw error body goes to handleErrorMessage with no toast. If
            // reading the body throws IOException, its message goes there instead.
            if (httpException.code() == 401 || httpException.code() == 400) {
                try {
                    handleErrorMessage(httpException.response().errorBody().string());
                } catch (IOException e1) {
                    e1.printStackTrace();
                    handleErrorMessage(e1.getMessage());
                }
            } else {
                showExceptionToast(ExceptionReason.BAD_NETWORK);
                handleErrorMessage(e.getMessage());
            }
        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException) {
            // The connect-error toast appears only while a network is available; without one the
            // message is still passed on, but no toast is shown here.
            if (NetworkUtils.isNetworkAvailable()) {
                showExceptionToast(ExceptionReason.CONNECT_ERROR);
            }
            handleErrorMessage(e.getMessage());
        } else if (e instanceof InterruptedIOException) {
            showExceptionToast(ExceptionReason.CONNECT_TIMEOUT);
            handleErrorMessage(e.getMessage());
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            showExceptionToast(ExceptionReason.PARSE_ERROR);
            handleErrorMessage(e.getMessage());
        } else if (e instanceof ServerResponseException) {

            // Server-reported failures get no toast, so the subclass alone decides how the message
            // is shown.
            handleErrorMessage(e.getMessage());
        } else {
            // Anything not matched above, such as an unexpected runtime exception, gets the
            // generic toast.
            showExceptionToast(ExceptionReason.UNKNOWN_ERROR);

            handleErrorMessage(e.getMessage());

        }
    }

    @Override
    public void onComplete() {
    }

    /***
     * 根据异常类别，给用户相应的提示
     */
    public void showExceptionToast(ExceptionReason reason) {
        switch (reason) {
            case CONNECT_ERROR:
                ToastUtils.showToast(R.string.connect_error);
                break;
            case CONNECT_TIMEOUT:
                ToastUtils.showToast(R.string.connect_timeout);
                break;
            case BAD_NETWORK:
                ToastUtils.showToast(R.string.bad_network);
                break;
            case PARSE_ERROR:
                ToastUtils.showToast(R.string.parse_error);
                break;
            default:
                ToastUtils.showToast(R.string.unknown_error);
                break;
        }
    }

    /**
     * 成功的回调
     */
    public abstract void handleResult(T t);

    /**
     * Receives every error. The message may be null, since getMessage() can return null.
     */
    public abstract void handleErrorMessage(String errorMesssage);

    public BaseObserver() {

    }

    /**
     * Each subscription made with this observer is added to the given container in onSubscribe.
     */
    public BaseObserver(CompositeDisposable disposable) {
        this.disposable = disposable;
    }
}
