/*
 * Encrypts and decrypts with the IDEA block cipher on 8-byte blocks and a 16-byte key. crypt
 * splits the data into blocks and runs cryptBlock on each. cryptBlock expands the key into 52
 * 16-bit subkeys, inverting them for decryption, and passes the block through eight rounds and an
 * output transform. Encryption first pads the data to a multiple of 8. decrypt takes a hex string,
 * decrypts it with the key stored by setKey, and strips the padding, so setKey must run first.
 */
package unnamed;

public class IdeaCipher {
	private byte[] key;

	//设置密钥
	public byte[] setKey(String s) {
		// Pads short strings with '0' characters and truncates long ones to 16 characters, e.g.
		// "abc" gains thirteen '0's; getBytes uses the default charset, so non-ASCII text can give
		// more than 16 bytes.
		int len = s.length();
		String s1;
		if (len < 16) {
			for (int i = 0; i < 16 - len; i++) {
				s1 = s.concat("0");
				s = s1;
			}
		} else {
			s = s.substring(0, 16);
		}
		this.key = s.getBytes();
		return this.key;
	}
	
	//解密
	public String decrypt(String sHex){
		byte[] key = null;
		byte[] data = null;
		byte[] dataHex = null;
		String result = "";
		try {
			dataHex = sHex.getBytes();
			// An odd-length string or a non-hex digit throws here, and decrypt then returns the
			// empty result.
			byte[] s = crypt(this.key, hexToBytes(dataHex), false);
			// The last plaintext byte holds the pad count added by padToBlock, e.g. a block ending
			// in 3,3,3 loses three bytes.
			result = new String(s, 0, s.length - s[s.length - 1]);
	    } catch (Exception ex) {
	      ex.printStackTrace();
	    } finally {
	      key = null;
	      data = null;
	    }
		return result;
	}
	
	//加密或解密一个块
	private byte[] cryptBlock(byte[] key, byte[] data, boolean decrypt) {
		    byte oData[] = new byte[8];
		    // The flag passes straight to selectKeys: true picks the forward schedule and false
		    // the inverted one, matching crypt's encrypt flag.
		    int[] codeKey = selectKeys(decrypt, key);
		    cipherRounds(codeKey, data, oData);
		    codeKey = null;
		    return oData;
		  }
	
	//读取两个字节组成的16位字
	private int readWord(byte[] data, int bytenum) {
		    // Big-endian: bytes 0x12,0x34 give 0x1234; the masks stop negative bytes from
		    // sign-extending.
		    return ((data[bytenum]<<8)&0xff00)+(data[bytenum + 1]&0xff);
		  }
	
	//将整形写入数据缓存区，即data转换为byte
	private void writeWord(int word, byte[] data, int bytenum) {
		    data[bytenum] = (byte) (word >>> 8);
		    data[bytenum + 1] = (byte) word;
		  }

	//模65537乘法
	private int mulMod(int a, int b) {
		    int r;
		    // A zero operand stands for 65536, which is -1 modulo 65537, so the product is 65537
		    // minus the other operand.
		    if (a == 0) {
		      r = 0x10001 - b;
		    } else if (b == 0) {
		      r = 0x10001 - a;
		    } else {
		      // The product may exceed int range, but its 32 bits are still exact when read with
		      // >>> and &; since 65536 ≡ -1, low minus high is the remainder, and the +1 corrects
		      // the wrap when low < high.
		      int i = (a * b) & 0xffff;
		      int j = (a * b) >>> 16;
		      r = i - j + (i < j ? 1 : 0);
		    }
		    // A result of 65536 comes back as 0, keeping the zero convention.
		    return (r & 0xffff);
		  }

	//对一个块进行8轮运算及输出变换
	private void cipherRounds(int[] key, byte[] idata, byte[] odata) {
		    int x0, x1, x2, x3, t0, t1, t2, t3, x5, x6, r;
		    int ik = 0;

		    // Each round uses six subkeys, and the output transform uses four more, so 8 × 6 + 4 =
		    // 52.
		    x0 = readWord(idata, 0);
		    x1 = readWord(idata, 2);
		    x2 = readWord(idata, 4);
		    x3 = readWord(idata, 6);

		    for (r = 8; r > 0; r--) {
		      x0 = mulMod(x0, key[ik++]);
		      x1 += key[ik++];
		      x1 &= 0xffff;
		      x2 += key[ik++];
		      x2 &= 0xffff;
		      x3 = mulMod(x3, key[ik++]);

		      // The incoming x1 and x2 are saved because the steps below overwrite them before the
		      // final cross XOR.
		      t0 = x1;
		      t1 = x2;

		      x2 ^= x0;
		      x1 ^= x3;

		      // The fifth and sixth subkeys drive two products whose results are folded back into
		      // all four words.
		      x2 = mulMod(x2, key[ik++]);
		      x1 += x2;
		      x1 &= 0xffff;
		      x1 = mulMod(x1, key[ik++]);
		      x2 += x1;
		      x2 &= 0xffff;

		      x0 ^= x1;
		      x3 ^= x2;
		      x1 ^= t1;
		      x2 ^= t0;
		    }
		    // The output transform undoes the last round's swap of the middle words, writing x2 to
		    // bytes 2-3 and x1 to bytes 4-5.
		    x0=mulMod(x0, key[ik++]);
		    x2= x2 + key[ik++];
		    x2&=0xffff;
		    x1= x1 + key[ik++];
		    x1&=0xffff;
		    x3=mulMod(x3, key[ik]);
		    writeWord(x0, odata, 0);
		    writeWord(x2, odata, 2);
		    writeWord(x1, odata, 4);
		    writeWord(x3, odata, 6);
		  }
	
	//逆密钥,输入为扩展过属密钥
	//解密过程的加密轮的算法和加密过程相同，差别在于密钥的使用，
	//加密算法所用的轮密钥不在解密算法中使用，
	//解密算法从加密算法的最后一轮的密钥开始顺序使用
	private int[] invertKeys(int[] keysin) {
		    // Fills the result from the end, so rounds appear in reverse order. Multiplicative
		    // keys become inverses modulo 65537, and additive keys become negatives modulo 65536.
		    // In the inner rounds the two additive keys swap places to match the middle-word swap.
		    // Each round's multiply-add pair moves unchanged to its mirrored slot.
		    int[] iKeys = new int[52];
		    int ik, rk;
		    int t1, t2, t3;

		    rk = keysin.length;
		    ik = 0;

		    t1 = mulInverse(keysin[ik++]);
		    t2 = addInverse(keysin[ik++]);
		    t3 = addInverse(keysin[ik++]);

		    iKeys[--rk] = mulInverse(keysin[ik++]);
		    iKeys[--rk] = t3;
		    iKeys[--rk] = t2;
		    iKeys[--rk] = t1;

		    for (int r = 1; r < 8; r++) {
		      t1 = keysin[ik++];
		      iKeys[--rk] = keysin[ik++];
		      iKeys[--rk] = t1;

		      t1 = mulInverse(keysin[ik++]);
		      t2 = addInverse(keysin[ik++]);
		      t3 = addInverse(keysin[ik++]);

		      iKeys[--rk] = mulInverse(keysin[ik++]);
		      iKeys[--rk] = t2;
		      iKeys[--rk] = t3;
		      iKeys[--rk] = t1;
		    }

		    t1 = keysin[ik++];
		    iKeys[--rk] = keysin[ik++];
		    iKeys[--rk] = t1;

		    t1 = mulInverse(keysin[ik++]);
		    t2 = addInverse(keysin[ik++]);
		    t3 = addInverse(keysin[ik++]);
		    iKeys[--rk] = mulInverse(keysin[ik]);
		    iKeys[--rk] = t3;
		    iKeys[--rk] = t2;
		    iKeys[--rk] = t1;

		    return (iKeys);
		  }

		  //密钥的乘法逆
	private int mulInverse(int x) {
		    int t0, t1, q, y;
		    if (x < 2) {
		      return (x);
		    } else {
		      // Extended Euclid against 65537, with coefficients kept modulo 65536; 0 (meaning
		      // 65536) and 1 are their own inverses, and a remainder of 1 on the y side returns
		      // the negated coefficient.
		      t1 = 0x10001 / x;
		      y = 0x10001 % x;
		      t0 = 1;

		      if (y == 1) {
		        return ((1 - t1) & 0xffff);
		      }
		      for (;;) {
		        q = x / y;
		        x %= y;
		        t0 += q * t1;
		        t0 &= 0xffff;
		        if (x == 1) {
		          return (t0);
		        }

		        q = y / x;
		        y %= x;
		        t1 += q * t0;
		        t1 &= 0xffff;
		        if (y == 1) {
		          return ((1 - t1) & 0xffff);
		        }
		      }
		    }
		  }

		  //密钥的加法逆
	private int addInverse(int x) {
		    // For example, 1 gives 0xffff, and 0 stays 0.
		    return (0xffff & (-x));
		  }

		  //扩展密钥
	private int[] expandKey(byte[] userkey) {
		    int[] key = new int[52];
		    int j;

		    // Shorter keys are right-aligned in 16 zero bytes; crypt always passes 16 bytes.
		    if (userkey.length < 16) {
		      byte[] nk = new byte[16];
		      System.arraycopy(userkey, 0, nk, 16 - userkey.length, userkey.length);
		      userkey = nk;
		    }

		    for (j = 0; j < 8; j++) {
		      key[j] = readWord(userkey, 2 * j);
		    }

		    // Each later group of eight words is the 128-bit key rotated left 25 bits. A word
		    // takes its top 7 bits from one earlier word's low 7 bits and its low 9 bits from
		    // another's top 9 bits. The (j & 7) cases pick the words that wrap around the group.
		    for (j = 8; j < 52; j++) {
		      if ((j & 7) < 6) {
		        key[j] = ( ((key[j - 7] & 127) << 9) | (key[j - 6] >> 7)) & 0xffff;
		      } else if ((j & 7) == 6) {
		        key[j] = ( ((key[j - 7] & 127) << 9) | (key[j - 14] >> 7)) & 0xffff;
		      } else {
		        key[j] = ( ((key[j - 15] & 127) << 9) | (key[j - 14] >> 7)) & 0xffff;
		      }
		    }
		    return (key);
		  }

		  //选择加密或解密
	private int[] selectKeys(boolean encrypt, byte[] key) {
		    int[] keys = expandKey(key);
		    if (encrypt) {
		      return keys;
		    } else {
		      return invertKeys(keys);
		    }
		  }
		  	
	//将数据补全为blockSize的倍数，方便后面的处理
	private byte[] padToBlock(byte[] data, int blockSize) {
		    // Always adds between 1 and blockSize bytes, each holding the count: 5 bytes with
		    // block size 8 gain three 3s, while 8 bytes gain a whole block of 8s.
		    int length = data.length;
		    int j = length % blockSize;
		    j = blockSize - j;
		    byte[] ret = new byte[length + j];
		    System.arraycopy(data, 0, ret, 0, length);
		    for (int i = length; i < ret.length; i++) {
		      ret[i] = (byte) j;
		    }
		    return ret;
		  }
	
	//加密解密主程序
	//加密内容的长度为八的倍数，不够8的倍数的补全
	public byte[] crypt(byte[] key, byte[] data, boolean encrypt) {
		    // Only the first 16 bytes of the padded key are used. Decryption input is not padded,
		    // so a trailing partial block is not processed and stays zero in the output.
		    byte[] k1 = padToBlock(key, 16);
		    byte[] d1 = encrypt ? padToBlock(data, 8) : data;
		    int count = d1.length / 8;
		    byte[] ret = new byte[d1.length];
		    for (int i = 0; i < count; i++) {
		      // Fresh copies per block keep cryptBlock off the caller's arrays; every block uses
		      // the same key independently.
		      byte[] key1 = new byte[16];
		      byte[] data1 = new byte[8];
		      System.arraycopy(k1, 0, key1, 0, 16);
		      System.arraycopy(d1, i * 8, data1, 0, 8);
		      byte[] ret1 = cryptBlock(key1, data1, encrypt);
		      System.arraycopy(ret1, 0, ret, i * 8, 8);
		    }
		    return ret;
		  }
	
	//将十六进制字符串转化为字节数组
	public static byte[] hexToBytes(byte[] sHex) {
		    // Reads ASCII digit pairs, so "0aff" gives bytes 0x0a and 0xff.
		    if (sHex.length % 2 != 0)
		      throw new IllegalArgumentException("Length Not Double Num");
		    byte bytes[] = new byte[sHex.length / 2];
		    for (int i = 0; i < sHex.length; i += 2) {
		      String s = new String(sHex, i, 2);
		      bytes[i / 2] = (byte) Integer.parseInt(s, 16);
		      s = null;
		    }
		    return bytes;
		  }
}
