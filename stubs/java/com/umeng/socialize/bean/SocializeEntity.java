/*
 * Stand-in for the Umeng social SDK's share entity, handed to a post listener. It holds nothing:
 * the post itself is kept by UMSocialService.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
