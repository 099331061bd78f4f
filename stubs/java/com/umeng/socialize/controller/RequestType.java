// Stand-in for the Umeng social SDK (a sharing service, not rebuilt).
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
