package com.zalvafen.echo.util;

import com.zalvafen.echo.network.ApiRequest;

public class ApiRequests extends ApiRequest {
}
