/*
 * Empty marker interface that service interfaces such as UserService extend.
 */
package cn.com.zalrilia.lvpai.service;

public interface BaseService {
}
