/*
 * Two string keys, both prefixed mall_pay_result_, for a pay-result processor and a redirect.
 */
package mall;

public class PayResultConstants {
    public final static String PAY_RESULT_PROCESSOR = "mall_pay_result_processor";
    public final static String PAY_RESULT_REDIRECT = "mall_pay_result_redirect";
}
