package com.vellalor.doctorplus.network;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.vellalor.doctorplus.network.vo.ApiResponse;
import com.vellalor.doctorplus.network.vo.RealResponseBody;
import com.vellalor.doctorplus.network.vo.Resource;

/**
 * One call to the clinic's server as a LiveData of {@link Resource}: LOADING first, then SUCCESS
 * with the body's data and message when the server answers with its success code, or ERROR with
 * the server's message (or the network's) otherwise. The hooks run just before the result is set;
 * onFetchSuccess only when the answer holds data.
 * Written in Java so that subclasses may take the data as nullable or not.
 */
public abstract class NetworkBoundResource<ResultType, RequestType extends RealResponseBody<ResultType>> {

    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();
    /**
     * This is not synchronized. asLiveData must run on the main thread anyway, since setValue
     * throws elsewhere.
     */
    private boolean started = false;

    protected abstract LiveData<ApiResponse<RequestType>> createCall();

    protected abstract void onFetchSuccess(ResultType item);

    protected abstract void onFetchFailed();

    public final LiveData<Resource<ResultType>> asLiveData() {
        // A second asLiveData returns the same LiveData without sending a second call.
        if (!started) {
            started = true;
            fetchFromNetwork();
        }
        return result;
    }

    private void fetchFromNetwork() {
        // LOADING is set before the call is made, so observers see it first.
        result.setValue(Resource.Companion.loading(null));
        LiveData<ApiResponse<RequestType>> apiResponse = createCall();
        result.addSource(apiResponse, response -> {
            // Only the first answer is handled; a later value from the source is ignored.
            result.removeSource(apiResponse);
            // A null response, such as the null that AbsentLiveData posts, takes the error branch.
            RequestType body = response == null ? null : response.getBody();
            // An HTTP success whose code is not 200 still takes the error branch, with the
            // server's msg.
            if (body != null && body.isSuccess()) {
                // A success with null data skips onFetchSuccess but still reports SUCCESS with
                // null data.
                if (body.getData() != null) onFetchSuccess(body.getData());
                result.setValue(Resource.Companion.success(body.getData(), body.getMsg()));
            } else {
                onFetchFailed();
                // The message comes from the body's msg first, then the HTTP or network error, and
                // is otherwise null.
                String message = body != null ? body.getMsg()
                        : response != null ? response.getErrorMessage() : null;
                result.setValue(Resource.Companion.error(message, null));
            }
        });
    }
}
