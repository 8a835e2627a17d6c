/*
 * Wraps another JsonParser and passes each overridden call to the parser held in delegate, so a
 * subclass can replace a few methods and inherit the rest. Methods with a result return the
 * delegate's value unchanged, while those typed to return a JsonParser call the delegate and then
 * return this wrapper. Nothing is cached: every method reads delegate at call time, which lets
 * SequenceJsonParser swap the target between calls and have all forwarded methods follow it.
 */
package app.json;

import com.fasterxml.jackson.core.Base64Variant;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.StreamReadCapability;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;

public class DelegatingJsonParser extends JsonParser
{
    /**
     * Public and not final because SequenceJsonParser reassigns it as it moves from one input to
     * the next; a reassignment takes effect on the very next forwarded call.
     */
    public JsonParser delegate;
    
    /**
     * The argument is stored without a check; a null delegate shows up as a NullPointerException
     * on the first forwarded call, not here.
     */
    public DelegatingJsonParser(JsonParser delegate) {
        this.delegate = delegate;
    }

    @Override
    public q8.f_2 L() {
        return delegate.L();
    }

    @Override
    @Deprecated
    public JsonParser o1(int digits) {
        // Returns this rather than the delegate's result, so a chained call such as o1(...).w(...)
        // stays on the wrapper instead of escaping to the wrapped parser.
        delegate.o1(digits);
        return this;
    }

    @Override
    public JsonParser w(JsonParser.Feature f) {
        // Same pattern as o1: the delegate is configured and the wrapper is returned for chaining.
        delegate.w(f);
        return this;
    }

    @Override
    public void p1(q8.c_2 c) {
        delegate.p1(c);
    }

    @Override
    public void n1(Object ob) {
        delegate.n1(ob);
    }

    @Override
    public int Q0() {
        return delegate.Q0();
    }

    @Override
    public int N0() {
        return delegate.N0();
    }

    @Override
    public boolean Y0(JsonToken t) {
        return delegate.Y0(t);
    }

    @Override
    public boolean Z0(int id) {
        return delegate.Z0(id);
    }

    @Override
    public boolean W0() {
        return delegate.W0();
    }

    @Override
    public boolean X0() {
        return delegate.X0();
    }

    @Override
    public JsonToken i() {
        return delegate.i();
    }

    @Override
    public int v() {
        return delegate.v();
    }

    @Override
    public String e() {
        return delegate.e();
    }

    @Override
    public JsonToken W() {
        return delegate.W();
    }

    @Override
    public boolean b() {
        return delegate.b();
    }

    @Override
    public boolean b1() {
        return delegate.b1();
    }

    @Override
    public boolean c() {
        return delegate.c();
    }

    @Override
    public boolean c1() {
        return delegate.c1();
    }

    @Override
    public boolean m1() {
        return delegate.m1();
    }

    @Override
    public boolean d1() {
        return delegate.d1();
    }

    @Override
    public boolean e1() {
        return delegate.e1();
    }

    @Override
    public String K0() {
        return delegate.K0();
    }

    @Override
    public String U() {
        return delegate.U();
    }

    @Override
    public char[] L0() {
        return delegate.L0();
    }

    @Override
    public int M0() {
        return delegate.M0();
    }

    @Override
    public JsonLocation S() {
        return delegate.S();
    }

    @Override
    public JsonLocation O0() {
        return delegate.O0();
    }

    @Override
    public Object P0() {
        return delegate.P0();
    }

    @Override
    public Object m0() {
        return delegate.m0();
    }

    @Override
    public BigDecimal h0() {
        return delegate.h0();
    }

    @Override
    public double l0() {
        return delegate.l0();
    }

    @Override
    public float n0() {
        return delegate.n0();
    }

    @Override
    public int p0() {
        return delegate.p0();
    }

    @Override
    @Deprecated
    public int g0() {
        return delegate.g0();
    }

    @Override
    public long u0() {
        return delegate.u0();
    }

    @Override
    public Number B0() {
        return delegate.B0();
    }

    @Override
    public Number F0() {
        return delegate.F0();
    }
    
    @Override
    public NumberType z0() {
        return delegate.z0();
    }

    @Override
    public BigInteger z() {
        return delegate.z();
    }

    @Override
    public byte C() {
        return delegate.C();
    }

    @Override
    public short J0() {
        return delegate.J0();
    }

    @Override
    public Object G0() {
        return delegate.G0();
    }

    @Override
    public int R0(int defaultInt) {
        return delegate.R0(defaultInt);
    }

    @Override
    public long S0() {
        return delegate.S0();
    }

    @Override
    public long T0(long defaultLong) {
        return delegate.T0(defaultLong);
    }

    @Override
    public String U0() {
        return delegate.U0();
    }

    @Override
    public String V0(String defaultStr) {
        return delegate.V0(defaultStr);
    }

    @Override
    public void close() {
        // Closes only the current delegate; SequenceJsonParser overrides this to close the parsers
        // after it as well.
        delegate.close();
    }

    @Override
    public JsonToken i1() {
        return delegate.i1();
    }

    @Override
    public JsonParser j1(int d, int d2) {
        // Both int arguments reach the delegate unchanged; the delegate's return value is dropped
        // in favour of this.
        delegate.j1(d, d2);
        return this;
    }
    
    @Override
    public JsonParser k1(int d, int d2) {
        // Mirrors j1: forwards both ints and returns the wrapper.
        delegate.k1(d, d2);
        return this;
    }

    @Override
    public byte[] A(Base64Variant bv) {
        return delegate.A(bv);
    }

    @Override
    public int l1(Base64Variant bv, OutputStream out) throws IOException {
        // Any IOException the delegate throws while writing to out reaches the caller unchanged.
        return delegate.l1(bv, out);
    }

    @Override
    public FeatureSet<StreamReadCapability> I0() {
        return delegate.I0();
    }

    @Override
    public q8.e_2 H0() {
        return delegate.H0();
    }

    @Override
    public void d() {
        delegate.d();
    }
}
