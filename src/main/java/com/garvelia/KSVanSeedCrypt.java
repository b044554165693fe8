package com.garvelia;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 전문 암복호화용 SEED(CBC, PKCS 패딩) 처리 클래스. 암호는 BouncyCastle("BC")의 SEED를 쓴다.
 */
public class KSVanSeedCrypt {
	/** 세션키만 전송되므로 IV는 고정값(0x00 16바이트)을 쓴다. */
	static final byte[] SEED_IV = new byte[16];

	static {
		if(null == Security.getProvider(BouncyCastleProvider.PROVIDER_NAME)) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	byte[] mbKey = null;

	/**
	 * @param abKey : 16바이트 SEED 키.
	 */
	public KSVanSeedCrypt(byte[] abKey) {
		this.mbKey = abKey;
	}

	/**
	 * 1.abIn의 iOffset 부터 iLen 위치 전까지를 암호화한다.
	 */
	public byte[] cbc_pkcs_encrypt(byte[] abIn, int iOffset, int iLen) throws NoSuchProviderException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException {
		return cbc_pkcs(Cipher.ENCRYPT_MODE, abIn, iOffset, iLen);
	}

	/**
	 * 2.abIn의 iOffset 부터 iLen 위치 전까지를 복호화한다.
	 */
	public byte[] cbc_pkcs_decrypt(byte[] abIn, int iOffset, int iLen) throws NoSuchProviderException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException {
		return cbc_pkcs(Cipher.DECRYPT_MODE, abIn, iOffset, iLen);
	}

	private byte[] cbc_pkcs(int iMode, byte[] abIn, int iOffset, int iLen) throws NoSuchProviderException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException {
		Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", BouncyCastleProvider.PROVIDER_NAME);
		cipher.init(iMode, new SecretKeySpec(mbKey, "SEED"), new IvParameterSpec(SEED_IV));

		// 세 번째 인자는 길이가 아니라 끝 위치다 (호출부는 offset 4, 배열 길이를 넘긴다).
		return cipher.doFinal(abIn, iOffset, iLen - iOffset);
	}
}
