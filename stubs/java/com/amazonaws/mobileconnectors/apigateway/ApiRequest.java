// Stand-in for the AWS API Gateway SDK class; only named by ManabiAPIClient.execute, which nothing calls.
package com.amazonaws.mobileconnectors.apigateway;

public class ApiRequest {
}
