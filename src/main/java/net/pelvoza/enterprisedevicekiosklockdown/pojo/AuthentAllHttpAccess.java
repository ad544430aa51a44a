package net.pelvoza.enterprisedevicekiosklockdown.pojo;

/**
 * The body that AuthResponseParser parses for response codes 12 and 13. Nothing in the app reads
 * a field of it, so it holds none.
 */
public class AuthentAllHttpAccess {
}
