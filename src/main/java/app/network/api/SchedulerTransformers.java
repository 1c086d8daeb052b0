package app.network.api;

import android.content.Context;

import f.a.q;
import f.a.w.b.a_2;

public class SchedulerTransformers {
    // Applies the same subscribe and observe schedulers to every stream.
    public static <T> q<T, T> applySchedulers(Context context) {
        // The transformer holds no state, so one instance can be reused on any stream.
        return upstream -> upstream
                .subscribeOn(f.a.e0.b_2.b())
                .observeOn(a_2.a());
    }
}
