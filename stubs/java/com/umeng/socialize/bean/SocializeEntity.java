// Stand-in for the Umeng social SDK (a sharing service, not rebuilt): the shared entity.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
