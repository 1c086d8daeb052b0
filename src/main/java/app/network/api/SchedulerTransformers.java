package app.network.api;

import android.content.Context;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerTransformers {
    // Applies the same subscribe and observe schedulers to every stream.
    public static <T> ObservableTransformer<T, T> applySchedulers(Context context) {
        // The transformer holds no state, so one instance can be reused on any stream.
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
