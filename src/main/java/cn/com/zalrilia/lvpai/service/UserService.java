/*
 * Declares a Retrofit login call sent as a POST with two body strings.
 */
package cn.com.zalrilia.lvpai.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 用户模块接口
 */
public interface UserService extends BaseService {

    @POST
    Call doLogin(@Body String loginInfo, @Body String appId);
}
