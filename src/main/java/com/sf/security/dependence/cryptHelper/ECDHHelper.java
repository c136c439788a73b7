/*
 * Performs elliptic-curve Diffie-Hellman key agreement. genKeyPair picks a random scalar and
 * multiplies the generator point by it. It stores the scalar and the resulting point in a map
 * under two fixed keys. getPrivateKey and getPublicKey turn those into a decimal string and a
 * Base64 compressed point, which are the forms getSecretKey and checkClientKey read back. Every
 * method shares one curve and one generator, cached in static fields on first use.
 */
package com.sf.security.dependence.cryptHelper;

import com.sf.security.dependence.cryptHelper.elliptic.ECPoint;
import com.sf.security.dependence.cryptHelper.elliptic.EllipticCurve;
import com.sf.security.dependence.cryptHelper.elliptic.InsecureCurveException;
import com.sf.security.dependence.cryptHelper.elliptic.NotOnMotherException;
import com.sf.security.dependence.cryptHelper.elliptic.secp160r1;
import com.sf.security.dependence.cryptHelper.elliptic.secp256r1;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class ECDHHelper{

    /**
    *   产生共享密钥
    *   1、Bob生成公钥K1.PublicKey，Alice生成公钥K2.PublicKey
    *   2、并交换其公钥。2 prik + 2 pubk
    *   3、Alice令S.A=K1.PublicKey*K2.PrivateKey
    *   4、Bob令S.B=K2.PublicKey*K1.PrivateKey
    *   5、所以，在Bob看来，K1.Pri*( K2.PubK ) = S.B 在 Alice看来，K2.Pri*( K1.PubK ) = S.B
    *
    *   数学上的关系如下：
    *   设：G为曲线离散对数求解的基点，G=(Gx,Gy)
    *    K1.PublicKey = (K1.Pri)*（G）= (Key1).G
    *    K2.PublicKey = (K2.Pri)*（G）= (Key2).G
    *    S.A = K1.PublicKey * K2.Pri = (Key1).(Key2).G
    *    S.B = K2.PublicKey * K1.Pri = (Key2).(Key1).G
    *
    *经过如上的计算过程，Bob与Alice产生出相同的密钥S，
    *
    *备注：当前使用的曲线 secp160r1
    */
    private static final String PRIVATE_KEY = "ECDHPrivateKey";
    /**
     * Map keys shared by genKeyPair and the two getters; the getters cast the private entry to
     * BigInteger and the public entry to ECPoint.
     */
    private static final String PUBLIC_KEY = "ECDHPublicKey";
    /**
     * Stays null until the first getEllipticCurve call, then holds the one curve every method
     * uses.
     */
    private static EllipticCurve ellipticCurve;
    private static ECPoint GPoint;


    /**
     * Builds the curve from secp160r1 parameters on the first call only, and returns the same
     * instance on later calls.
     */
    private static EllipticCurve getEllipticCurve () throws InsecureCurveException{
        if(ellipticCurve== null){
            System.out.println("曲线初始换！！！");
            secp160r1 se = new secp160r1();
            ellipticCurve = new EllipticCurve(se);
        }
        return ellipticCurve;
    }
    /**
     * The point is built on the curve passed in the first call; later calls return that cached
     * point whatever curve they pass.
     */
    private static ECPoint getGPoint (EllipticCurve ec) throws NotOnMotherException{
        if(GPoint ==null){
            System.out.println("G点初始换！！！");
            secp160r1 se = new secp160r1();
            GPoint = new ECPoint (ec , se.generatorX () , se.generatorY ()  ) ;
        }
        return GPoint;
    }

    /**
     * 初始化密钥
     */
    public static Map< String, Object > genKeyPair() throws Exception {
        Map< String, Object > DHkeys = new HashMap<> ( );

        // se is used only for the bit length of its p, which plus 17 sets the size of the random
        // private scalar.
        secp256r1 se = new secp256r1();
        EllipticCurve ec = getEllipticCurve () ;

        //密钥生成器
        BigInteger prik  = new BigInteger( se.p().bitLength()+17, Rand.om );

        DHkeys.put( PRIVATE_KEY , prik );
        // The public key is G times the scalar, so a peer that multiplies it by its own scalar
        // reaches the same point as we do.
        DHkeys.put( PUBLIC_KEY , getGPoint ( ec ).multiply( prik )  );

        return DHkeys;
    }

    public static String getPrivateKey( Map< String, Object > keys ) throws Exception {
        // Gives the decimal string form, which getSecretKey parses back with new
        // BigInteger(String).
        return  ( (BigInteger) keys.get( PRIVATE_KEY )).toString (  ) ;
    }

    public static String getPublicKey( Map< String, Object > keys ) throws Exception {
        ECPoint K = ( (ECPoint ) keys.get( PUBLIC_KEY ));
        // The compressed point is Base64 encoded to text, and the ECPoint(byte[], curve)
        // constructor in getSecretKey decodes it back.
        return new String(Base64.encode ( K.compress () ) );
    }

    /**
     * 构造共享密钥
     */
    public static byte[] getSecretKey( String clientB, String prikey) throws Exception {
        EllipticCurve ec = getEllipticCurve () ;

        // prikey must be the decimal string from getPrivateKey; any other text throws
        // NumberFormatException.
        BigInteger d = new BigInteger(prikey);
        byte[] clientPublicKey = Base64.decode ( clientB ) ;

        ECPoint ClientPK = new ECPoint (   clientPublicKey,ec )  ;

        // With Alice's scalar a and Bob's b, Alice computes a·(bG) and Bob computes b·(aG), so
        // both get the same point abG.
        ECPoint result = ClientPK.multiply ( d );
        return result.compress ();
    }

    /**
     * 检查对端公钥是否与己端属于同一曲线内
     */
    public static Boolean checkClientKey( String clientB ) throws Exception{
        EllipticCurve ec = getEllipticCurve () ;

        byte[] clientPublicKey = Base64.decode ( clientB ) ;
        ECPoint ClientPK = new ECPoint (   clientPublicKey,ec )  ;

        // mine carries only the cached curve; the result comes from comparing it with the decoded
        // peer point through hasCommonMother.
        ECPoint mine = new ECPoint ( ec );

        return  mine.hasCommonMother ( ClientPK  );
    }



    /**
     * Demo that runs both sides in one process: each side combines the other side's public key
     * with its own private key, so the two printed secrets should match.
     */
    public static void main(String[] args) throws Exception {
        // 初始化密钥
        // 生成A方（也就是Alice）的密钥对

        Map< String, Object > keyPair = genKeyPair();
        String prikey_1 = getPrivateKey ( keyPair ) ;
        String pubkey_1 = getPublicKey ( keyPair ) ;

        System.out.println("生成私钥："+prikey_1);
        System.out.println("生成公钥："+pubkey_1);

        // 生成B方（也就是Bob）的密钥对
        Map< String, Object > keyPair2 = genKeyPair();

        String prikey_2= getPrivateKey ( keyPair2 ) ;
        String pubkey_2 = getPublicKey ( keyPair2 ) ;

        System.out.println("生成私钥："+prikey_2);
        System.out.println("生成公钥："+pubkey_2);

        // 2, Alice生成公共密钥给B方
        ///2, Bob生成公共密钥给A方
        //此处以模拟的方式实现

        // 3, A方得到的自己的私钥 与 B方给予的公钥 进行计算得到双方共享密钥
        byte[] secretKey_1 =  getSecretKey( pubkey_2 , prikey_1 );
        // 4, B方得到的自己的私钥 与 A方给予的公钥 进行计算得到双方共享密钥
        byte[] secretKey_2 =  getSecretKey( pubkey_1 , prikey_2 );

        System.out.println( "Alice共享密钥：" + new String( secretKey_1 ) );
        System.out.println( "Bob共享密钥：  " + new String( secretKey_2 ) );

        System.out.println(checkClientKey ( pubkey_2 ));
    }
}
