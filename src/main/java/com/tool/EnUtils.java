/*
 * encrypt and decrypt mirror each other. encrypt does XOR then Base64, and decrypt does Base64
 * then XOR back, because XOR with the same key undoes itself. getMD5 returns the digest as
 * lowercase hex.
 */
package com.tool;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * 账号协议用的编码：数据与密钥逐字节异或后再做 Base64。decrypt 使用固定密钥 "love"。
 */
public class EnUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] KEY = "love".getBytes(UTF8);

	private static byte[] xor(byte[] data, byte[] key) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			out[i] = (byte) (data[i] ^ key[i % key.length]);
		return out;
	}

	/** 返回可打印的 Base64 字节。 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		return Base64.getEncoder().encode(xor(data, key));
	}

	public static String decrypt(String str) {
		return new String(xor(Base64.getDecoder().decode(str.trim()), KEY), UTF8);
	}

	public static String getMD5(String str) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(str.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : md)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
