package com.vtosters.stubs;

import com.google.gson.JsonElement;

/** One API method of the stand-in: the value of "response", or an ApiError. */
public interface Method {
    JsonElement call(Params params) throws ApiError;
}
