package com.ralvinix.qekoktv;

// 歌曲选择信息，由 NetworkManager 发送（目前为空实现）
public class Song {
}
