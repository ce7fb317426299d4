/*
 * CryptoProvider that loads a class by name, keeps one instance of it, and serves each request by
 * calling a public method on that instance through reflection, with the algorithm name as the only
 * argument. Hashes, random number generators and symmetric algorithms come from methods named
 * getHashAlgorithm, getRandomNumberGenerator and getSymmetricAlgorithm, and each result is cast to
 * the expected type.
 */
package AllaRa;

import java.lang.reflect.Method;

class ReflectiveCryptoProvider
  extends CryptoProvider
{
  private String className = "";
  private Object instance = null;

  /**
   * Parameter types come from the runtime classes of args, so the target must declare a public
   * method with exactly those types; a String argument matches only a String parameter. Any
   * failure, including one thrown inside the invoked method or a null element in args, becomes the
   * same method-does-not-exist LookupException.
   */
  private static Object invokeMethod(Object target, String method, Object[] args)
    throws LookupException
  {
    try
    {
      Class[] argClasses = new Class[0];
      if (args != null)
      {
        argClasses = new Class[args.length];
        for (int i = 0; i < args.length; i++)
          argClasses[i] = args[i].getClass();
      }
      Class c = target.getClass();
      Method m = c.getMethod(method, argClasses);
      Object r = m.invoke(target, args);
      return r;
    }
    catch (Exception e)
    {
      throw new LookupException(new StringBuilder().append("Could not call method \"").append(method).append("\": method does not exist.").toString());
    }
  }

  private static Object createInstance(Object factory, String method, String className, String desc)
    throws LookupException
  {
    // The algorithm name is the single reflective argument; any exception caught below is
    // rewrapped with desc and that name.
    Object[] ary = { className };
    try
    {
      return invokeMethod(factory, method, ary);
    }
    catch (Exception e)
    {
      throw new LookupException(new StringBuilder().append("Could not create instance of ").append(desc).append(" \"").append(className).append("\": ").append(NetException.messageOf(e)).toString());
    }
  }

  public ReflectiveCryptoProvider(String paramString)
    throws Exception
  {
    Class c = Class.forName(paramString);
    this.instance = instantiate(c);
    this.className = paramString;
  }

  @Override
  public String getName()
  {
    return this.className;
  }

  @Override
  public DigestBase createHash(String algorithm)
    throws LookupException
  {
    return (DigestBase) createInstance(this.instance, "getHashAlgorithm", algorithm, "hash algorithm");
  }

  @Override
  public ByteConsumer createCipher(String algorithm)
    throws LookupException
  {
    return (ByteConsumer) createInstance(this.instance, "getRandomNumberGenerator", algorithm, "random number generator");
  }

  @Override
  public KeyGenerator createSignature(String algorithm)
    throws LookupException
  {
    return (KeyGenerator) createInstance(this.instance, "getSymmetricAlgorithm", algorithm, "symmetric algorithm");
  }
}
