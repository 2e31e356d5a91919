// Stand-in for the image picker's Glide thumbnail loader; the stand-in picker is Android's own,
// which draws its own thumbnails, so nothing is loaded here.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
