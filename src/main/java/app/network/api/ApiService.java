package app.network.api;

import com.meltatec.school.model.BaseModels;
import com.meltatec.school.model.ChackTokenModel;
import com.meltatec.school.model.LoginModel;
import com.meltatec.school.model.PictureModel;
import com.meltatec.school.networks.HashMapNull;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The auth server's OAuth2 endpoints (relative to ApiClient.authUrl) and the picture upload the
 * pages point at. The language goes as the "lang" header on every call (a header,
 * because Retrofit wants the upload's @Url before any @Query).
 */
public interface ApiService {

    /** Password grant (grant_type, username, password) or refresh_token grant (grant_type, refresh_token). */
    @FormUrlEncoded
    @POST("oauth/token")
    Observable<LoginModel> getToken(@Header("lang") String lang, @FieldMap HashMapNull fields);

    /** The same token request under the name RequestWorksUtils uses. */
    @FormUrlEncoded
    @POST("oauth/token")
    Observable<LoginModel> requestToken(@Header("lang") String lang, @FieldMap HashMapNull fields);

    @GET("oauth/check_token")
    Observable<ChackTokenModel> checkToken(@Header("lang") String lang, @Query("token") String token);

    @Multipart
    @POST
    Observable<BaseModels<PictureModel>> uploadImage(@Header("lang") String lang, @Header("Authorization") String authorization,
                                                     @Url String uploadUrl, @Part MultipartBody.Part file, @PartMap HashMapNull fields);
}
