package com.galridex.reader.activity;

/**
 * The organisation's message page shown right after login (extras "URL" and "is_login").
 */
public class LoginLogoutWebViewActivity extends WebviewActivity {
}
