package callback;

import com.galridex.reader.retrofit.ApiError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that hands over a successful response, or the failure as an ApiError
 * (the HTTP status, or 0 when the server could not be reached).
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    public abstract void onResponse(Response<T> response);

    public abstract void onError(ApiError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onResponse(response);
        } else {
            onError(new ApiError(response.code(), response.message(), null, null));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(new ApiError(0, t.getMessage(), null, null));
    }
}
