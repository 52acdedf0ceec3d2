/*
 * Builds the fixed table that maps marketplace id strings to region names for EndpointResolver.
 * All entries are added by put calls in the constructor. Groups for the same region appear several
 * times, and later groups mix regions, so a region has to be read from each line rather than from
 * the group it sits in. Every value is one of the strings NA, EU, FE or CN, which EndpointResolver
 * passes to RegionEndpoints.valueOf.
 */
package com.amazon.weblab.mobile.service;

import java.util.HashMap;

/**
 * Each EndpointResolver creates its own instance, so the table is rebuilt for every resolver
 * rather than shared between them.
 */
public class MarketplaceRegistry {

	/**
	 * The map is public and mutable. Code holding the registry can add or replace entries after
	 * construction, and resolveEndpoint reads the map on every call, so such changes affect later
	 * lookups. Lookups use String.equals, so an id matches only with exact case and characters. An
	 * id absent here makes resolveEndpoint throw IllegalStateException.
	 */
	public HashMap<String, String> regionsByMarketplace;

	/**
	 * HashMap.put replaces an existing value, so if the same id were put twice the later line
	 * would decide its region. Search the whole constructor for an id before adding or moving it.
	 */
	public MarketplaceRegistry(){

		// HashMap is not synchronized. The puts below run during construction; any later writes
		// through the public field while other threads resolve would need outside locking.
		this.regionsByMarketplace = new HashMap<String, String>();
		
		// The 74 puts from here all map to NA. Traced example: resolveEndpoint finds "NA",
		// RegionEndpoints.valueOf("NA") gives RegionEndpoints.NA, and Endpoint.primary then
		// returns "primary.na.example/api".
		regionsByMarketplace.put("A341L3VCFKNMIY", "NA");
		regionsByMarketplace.put("A3BXB0YN3XH17H", "NA");
		regionsByMarketplace.put("A2CBNWGUE4JGGE", "NA");
		regionsByMarketplace.put("A3CNNSEHSK1YFI", "NA");
		regionsByMarketplace.put("AW3TRO95LAU9A", "NA");
		regionsByMarketplace.put("A1V2SYLTMPP362", "NA");
		regionsByMarketplace.put("AH2QTRX2I4GRL", "NA");
		regionsByMarketplace.put("A2YBZOQLHY23UT", "NA");
		regionsByMarketplace.put("A1GA4GP79ABM4D", "NA");
		regionsByMarketplace.put("A2YXG7NG141OP2", "NA");
		regionsByMarketplace.put("A2PO04FIBKA0V6", "NA");
		regionsByMarketplace.put("AAQGHLA879ZIN", "NA");
		regionsByMarketplace.put("A1T0F3SY1TPEAY", "NA");
		regionsByMarketplace.put("A3UQ01YTK5W9WM", "NA");
		regionsByMarketplace.put("A35A4JO734ER04", "NA");
		regionsByMarketplace.put("AGWSWK15IEJJ7", "NA");
		regionsByMarketplace.put("A2U0Y3ZQDJX9QN", "NA");
		regionsByMarketplace.put("A83PXQN2224PA", "NA");
		regionsByMarketplace.put("ATVPDKIKX0DER", "NA");
		regionsByMarketplace.put("AZXD3QD5B39HD", "NA");
		regionsByMarketplace.put("A2Q3Y263D00KWC", "NA");
		regionsByMarketplace.put("A13HAEUNIZD1EO", "NA");
		regionsByMarketplace.put("A2ZR9GVMZ763UR", "NA");
		regionsByMarketplace.put("A1WXYUR0PLFKGH", "NA");
		regionsByMarketplace.put("A24L963U5Y91A", "NA");
		regionsByMarketplace.put("AZJVM8UOY8LBE", "NA");
		regionsByMarketplace.put("A3P3J5A7D2ZVXI", "NA");
		regionsByMarketplace.put("A1AM78C64UM0Y8", "NA");
		regionsByMarketplace.put("A3JXLNM5SVZX5N", "NA");
		regionsByMarketplace.put("A20AW119OHEKQQ", "NA");
		regionsByMarketplace.put("A25HCW0Q8JQD5H", "NA");
		regionsByMarketplace.put("A1KAVWRNOS92EQ", "NA");
		regionsByMarketplace.put("A15A49QYWX7788", "NA");
		regionsByMarketplace.put("A23YMMVOQY6KRT", "NA");
		regionsByMarketplace.put("A2EUQ1WTGCTBG2", "NA");
		regionsByMarketplace.put("A3QW0Q8L3Z6D3Q", "NA");
		regionsByMarketplace.put("A1X3MYVEUOQKVL", "NA");
		regionsByMarketplace.put("A308XZUL9728FR", "NA");
		regionsByMarketplace.put("AV8AHCQR8ZLTW", "NA");
		regionsByMarketplace.put("A2CK88214WU721", "NA");
		regionsByMarketplace.put("A2F8X7T8S5TQBA", "NA");
		regionsByMarketplace.put("A2624CKF0N40XQ", "NA");
		regionsByMarketplace.put("AZ4B0ZS3LGLX", "NA");
		regionsByMarketplace.put("A1TR4EXBSRW0XC", "NA");
		regionsByMarketplace.put("A1FI6AJ872SLSY", "NA");
		regionsByMarketplace.put("AI52DHVWQ97OQ", "NA");
		regionsByMarketplace.put("AKYDKPSGVMMUD", "NA"); 
		regionsByMarketplace.put("A22A1MFE71HU3O","NA");
		regionsByMarketplace.put("AH4LQL64AIXN4","NA");
		regionsByMarketplace.put("ADUBQHAJXHTM4","NA");
		regionsByMarketplace.put("A3IN3V5ELTHSS1","NA");
		regionsByMarketplace.put("AXWE8UNNFGTAE","NA");
		regionsByMarketplace.put("A1UI7O2AITRR2Q","NA");
		regionsByMarketplace.put("A3G3TQ0ISIOPG8","NA");
		regionsByMarketplace.put("AF2M0KC94RCEA","NA");
		regionsByMarketplace.put("A1T5QVC5JXV2VN","NA");
		regionsByMarketplace.put("A39WRC2IB8YGEK","NA");
		regionsByMarketplace.put("A3B37DB0EHK9JT","NA");
		regionsByMarketplace.put("A2OZJSJ3C1QC02","NA");
		regionsByMarketplace.put("ALYAUS1TQK75E","NA");
		regionsByMarketplace.put("A1G03W8LWCC2P1","NA");
		regionsByMarketplace.put("A1EVAM02EL8SFB","NA");
		regionsByMarketplace.put("A53AGU8M9PVXX","NA");
		regionsByMarketplace.put("AIKX3CJ305WZG","NA");
		regionsByMarketplace.put("A1WLGYQWP3CZCV","NA");
		regionsByMarketplace.put("A6W85IYQ5WB1C","NA");
		regionsByMarketplace.put("A38SF0DHYPNV9W","NA");
		regionsByMarketplace.put("A241IQ0793UAL2","NA");
		regionsByMarketplace.put("A18D0U965MF4JC","NA");
		regionsByMarketplace.put("A3FX2TOAMS7SFL","NA");
		regionsByMarketplace.put("A25AZXLUQC00VX","NA");
		regionsByMarketplace.put("A1IXFGJ6ITL7J4","NA");
		regionsByMarketplace.put("A27Z9CRF0VJO2A","NA");
		regionsByMarketplace.put("ABFCYI119Q7RV","NA");
		
		
		// These 36 puts map to EU. With Endpoint.secondary, any id here resolves to
		// "secondary.eu.example/api". More EU ids follow in several later groups.
		regionsByMarketplace.put("A2UWQKHEFGNQY3", "EU");
		regionsByMarketplace.put("AZAJMM36N6WQL", "EU");
		regionsByMarketplace.put("A1M3WC0SJ3A38T", "EU");
		regionsByMarketplace.put("A1805IZSGTT6HS", "EU");
		regionsByMarketplace.put("A2V84NPDZD3ZEH", "EU");
		regionsByMarketplace.put("A3M3RRFO9XDT2G", "EU");
		regionsByMarketplace.put("A2QDW473PLR2MX", "EU");
		regionsByMarketplace.put("A3D3V17XUYOD6A", "EU");
		regionsByMarketplace.put("A3V31VSKMHV85W", "EU");
		regionsByMarketplace.put("A3JLQH51OXY465", "EU");
		regionsByMarketplace.put("A3HOBANJMCMD83", "EU");
		regionsByMarketplace.put("APJ6JRA9NG5V4", "EU");
		regionsByMarketplace.put("A2OUCTWF4Y3YW9", "EU");
		regionsByMarketplace.put("A1VE2YSI7O3BHZ", "EU");
		regionsByMarketplace.put("AJZF8LZ1EJVJN", "EU");
		regionsByMarketplace.put("A1RKKUPIHCS9HS", "EU");
		regionsByMarketplace.put("A22BSVGUG4GMWD", "EU");
		regionsByMarketplace.put("A29E6C81AP2BJ6", "EU");
		regionsByMarketplace.put("A3PUT74M8EERJC", "EU");
		regionsByMarketplace.put("A2OME6GEFI2X0J", "EU");
		regionsByMarketplace.put("A225AO9WA6YYOF", "EU");
		regionsByMarketplace.put("A1G8446IYHA4MR", "EU");
		regionsByMarketplace.put("A1F83G8C2ARO7P", "EU");
		regionsByMarketplace.put("A1PA6795UKMFR9", "EU");
		regionsByMarketplace.put("A13V1IB3VIYZZH", "EU");
		regionsByMarketplace.put("A270J7UCACGUXE", "EU");
		regionsByMarketplace.put("A3W5DUPLJED05E", "EU");
		regionsByMarketplace.put("A2RQ2X2B434ALC", "EU");
		regionsByMarketplace.put("A3M22N3OY5KY7Q", "EU");
		regionsByMarketplace.put("A3G8SHMNK6Y7PK", "EU");
		regionsByMarketplace.put("A2I9A3Q2GNFNGQ", "EU");
		regionsByMarketplace.put("ABMF2NRWK6Q4Q", "EU");
		regionsByMarketplace.put("AN7V1F1VY261K", "EU");
		regionsByMarketplace.put("A2XZLSVIQ0F4JT","EU");
		regionsByMarketplace.put("A21TJRUUN4KGV","EU");
		regionsByMarketplace.put("A18GPKEFX2L58H","EU");
		
		// 33 more EU puts. Endpoint.beta yields "beta.internal.example/api" for every region
		// constant, so for the beta kind the region stored here does not change the result.
		regionsByMarketplace.put("A38GABX06X24K","EU");
		regionsByMarketplace.put("A1Q4BQJBKX13NC","EU");
		regionsByMarketplace.put("A1800M35GFR6H2","EU");
		regionsByMarketplace.put("A1L6JAWJ6GFJXF","EU");
		regionsByMarketplace.put("A2WQPBGJ59HSXT","EU");
		regionsByMarketplace.put("A367Z95WXV2YM4","EU");
		regionsByMarketplace.put("A1OCY9REWJOCW5","EU");
		regionsByMarketplace.put("AGA8X4PJZHIGD","EU");
		regionsByMarketplace.put("A3VLRPBZGN8HJ0","EU");
		regionsByMarketplace.put("A3N4THDOKL8RGH","EU");
		regionsByMarketplace.put("A2TRK18PRP831L","EU");
		regionsByMarketplace.put("AX8NPT5VQ00QO","EU");
		regionsByMarketplace.put("A2YSPLMLAXDKXB","EU");
		regionsByMarketplace.put("A2TGVUS6U0PD3N","EU");
		regionsByMarketplace.put("A287KJNPUUS7ID","EU");
		regionsByMarketplace.put("A26B8O6PHU3QR","EU");
		regionsByMarketplace.put("AMRPEKZ6O67O3","EU");
		regionsByMarketplace.put("A34RX6LWLXD2KA","EU");
		regionsByMarketplace.put("A53RDEWN57UU5","EU");
		regionsByMarketplace.put("A31S5IEFAOLGXC","EU");
		regionsByMarketplace.put("AM7DNVYQULIQ5","EU");
		regionsByMarketplace.put("A13RGE3C338X1A","EU");
		regionsByMarketplace.put("ASQGT3RFLOQEP","EU");
		regionsByMarketplace.put("A26EF2JYHFQSVZ","EU");
		regionsByMarketplace.put("A32T5LBC5F4ML1","EU");
		regionsByMarketplace.put("A1PM6UBHJK3SLV","EU");
		regionsByMarketplace.put("A2728XDNODOQ8T","EU");
		regionsByMarketplace.put("AUPVX9MSQPGCN","EU");
		regionsByMarketplace.put("A2TG6KGE1SCY95","EU");
		regionsByMarketplace.put("A949ST7L1UTFX","EU");
		regionsByMarketplace.put("A3E7MN3FRLVK93","EU");
		regionsByMarketplace.put("A1Q0MSS5QKQSFZ","EU");
		regionsByMarketplace.put("A11D8IEXGNXAC1","EU");
		
		// These 21 puts map to FE. Endpoint.primary on any of them gives "primary.fe.example/api".
		regionsByMarketplace.put("ADJPYUMTO7LAT", "FE");
		regionsByMarketplace.put("A3R5E13ZPLGGUK", "FE");
		regionsByMarketplace.put("A1VC38T7YXB528", "FE");
		regionsByMarketplace.put("A19206Y765VZ9Z", "FE");
		regionsByMarketplace.put("A1MA27DB7MMG0L", "FE");
		regionsByMarketplace.put("A1U1OSY46WLA42","FE");
		regionsByMarketplace.put("A31YDYE76E6TCP","FE");
		regionsByMarketplace.put("A2EFPHRCZ60KI3","FE");
		regionsByMarketplace.put("A75P1MG8VMU51","FE");
		regionsByMarketplace.put("A298HDQ29ZA38N","FE");
		regionsByMarketplace.put("A1QAP3MOU4173J","FE");
		regionsByMarketplace.put("A1L0KKV4MMWV4N","FE");
		regionsByMarketplace.put("A1QWP2CSWFSSK8","FE");
		regionsByMarketplace.put("A1RNPCQ4K8U27I","FE");
		regionsByMarketplace.put("A39IBJ37TRP1C6","FE");
		regionsByMarketplace.put("A38NPJYVS5YHNH","FE");
		regionsByMarketplace.put("AD2EMQ3L3PG8S","FE");
		regionsByMarketplace.put("A34XX9OGNJ8Z6T","FE");
		regionsByMarketplace.put("A2MKBGGTHABQEV","FE");
		regionsByMarketplace.put("A2AT07N6OMIWFU","FE");
		regionsByMarketplace.put("AN7EY7DTAW63G","FE");
		
		
		// Nine puts mapping to CN. The value must be the constant name CN, not the word used in
		// its URLs, because valueOf matches the name. Endpoint.primary here gives
		// "primary.china.example/api".
		regionsByMarketplace.put("AAHKV2X7AFYLW", "CN");
		regionsByMarketplace.put("A1N780XG1VTP5D", "CN");
		regionsByMarketplace.put("A2UTKXGQLHXMO", "CN");
		regionsByMarketplace.put("A3T3TIQ3S63ABA", "CN");
		regionsByMarketplace.put("A3PY9OQTG31F3H", "CN");
		regionsByMarketplace.put("A9M4KS8WFUJN4","CN");
		regionsByMarketplace.put("A2PXQLS13QFI6A", "CN");
		regionsByMarketplace.put("A1D38IXLEJ6VQC", "CN");
		regionsByMarketplace.put("A2D32KE73PNS33", "CN");
		
		// Eight further EU puts, separate from the earlier EU groups. For the same endpoint kind,
		// they resolve to the same URLs as the first EU group.
		regionsByMarketplace.put("A39EJH0AK2BYSI", "EU");
		regionsByMarketplace.put("A1TERGVA4U2MLK", "EU");
		regionsByMarketplace.put("AVFDNTCG43SJ1", "EU");
		regionsByMarketplace.put("A1KU16HT7ALXJ0", "EU");
		regionsByMarketplace.put("A3A7FBE29Z0H2Y", "EU");
		regionsByMarketplace.put("A2905VW864VWWF", "EU");
		regionsByMarketplace.put("A3FQJJS6CFOOV1", "EU");
		regionsByMarketplace.put("ACDNLAE5F4JT1", "EU");
		
		// Two FE puts, which resolve like the first FE group.
		regionsByMarketplace.put("A2QWGHQV78QQMU", "FE");
		regionsByMarketplace.put("AUK5T4I7X4ZCF", "FE");
		
		// Four NA puts, which resolve exactly like the first NA group.
		regionsByMarketplace.put("A210MR9VJP84CZ", "NA");
		regionsByMarketplace.put("AWUFL3O4Q4HZJ", "NA");
		regionsByMarketplace.put("ART4WZ8MWBX2Y", "NA");
		regionsByMarketplace.put("A3U49GLEJ1PS4Y", "NA");
		
		// Fifteen EU puts. Endpoint.secondary gives "secondary.eu.example/api" for each.
		regionsByMarketplace.put("A15PK738MTQHSO", "EU");
		regionsByMarketplace.put("A9QSUUOYRWVOG", "EU");
		regionsByMarketplace.put("A2MFUE2XK8ZSSY", "EU");
		regionsByMarketplace.put("A1D7Z662KHSYZY", "EU");
		regionsByMarketplace.put("A3K6Y4MI8GDYMT", "EU");
		regionsByMarketplace.put("A1MJEQWJOUEPEQ", "EU");
		regionsByMarketplace.put("A33AVAJ2PDY3EV", "EU");
		regionsByMarketplace.put("A3CQBQD3RGPJR8", "EU");
		regionsByMarketplace.put("A2VIGQ35RCS4UG", "EU");
		regionsByMarketplace.put("A34GYYCZVDBSIK", "EU");
		regionsByMarketplace.put("A17E79C6D8DWNP","EU");
		regionsByMarketplace.put("A1MQPSGJ6U9Q54","EU");
		regionsByMarketplace.put("ARBP9OOSHTCHU","EU");
		regionsByMarketplace.put("AUJPM9XGFJRC7","EU");
		regionsByMarketplace.put("A2N7FU2W2BU2ZC","EU"); 
		
		// A single NA put standing on its own between EU groups. Endpoint.primary on it gives
		// "primary.na.example/api".
		regionsByMarketplace.put("A2CQZ5RBY40XE", "NA");
		
		// From here, groups mix regions: three EU, then two NA, then two FE. The value on each
		// line, not its neighbours, decides the URL.
		regionsByMarketplace.put("AJO3FBRUE6J4S", "EU");
		regionsByMarketplace.put("AIWYGD29LFNKX", "EU");
		regionsByMarketplace.put("AFH6YYIFCLW9Q", "EU");
		regionsByMarketplace.put("A2JOQTGNQAFDDD","NA");
		regionsByMarketplace.put("A260JPYZJUXIHF","NA");
		regionsByMarketplace.put("A19VAU5U5O7RUS","FE");
		regionsByMarketplace.put("A1DQ6JV7I20JSG","FE");
		
		// Sixteen puts in runs of two and four: six map to NA and ten to EU. For Endpoint.primary,
		// an id here mapped to EU gives "primary.eu.example/api", and one mapped to NA gives
		// "primary.na.example/api".
		regionsByMarketplace.put("AKBI94W7B4CEC","NA");
		regionsByMarketplace.put("A3LME0HFB219AR","NA");
		regionsByMarketplace.put("A2NODRKZP88ZB9","EU");
		regionsByMarketplace.put("AT614YYYNOC1S","EU");
		regionsByMarketplace.put("A1C3SOZRARQ6R3","EU");
		regionsByMarketplace.put("AKY4K4WKH21YQ","EU");
		regionsByMarketplace.put("A1PQBFHBHS6YH1","NA");
		regionsByMarketplace.put("A2J59E6NVJJFVQ","NA");
		regionsByMarketplace.put("ALMIKO4SZCSAR","EU");
		regionsByMarketplace.put("ARV4E8CS3V0UR","EU");
		regionsByMarketplace.put("A1LB6U1LDV9TGM","EU");
		regionsByMarketplace.put("A2Y0YWXQ3QNS1K","EU");
		regionsByMarketplace.put("A2817T8MKXE20N","NA");
		regionsByMarketplace.put("AQIG1CWF2P8ZF","NA");
		regionsByMarketplace.put("A2JSPU8P5DR7KI","EU");
		regionsByMarketplace.put("A2FS5IEDMBNWCE","EU");
		
		// Four NA puts, resolving like the other NA entries.
		regionsByMarketplace.put("A1ZXRLSQW2V54D","NA");
		regionsByMarketplace.put("A1NOHO22DE3OHQ","NA");
		regionsByMarketplace.put("A2WDZJZ5TCRMLH","NA");
		regionsByMarketplace.put("A2IDBVIE7EAGN4","NA");
		
		// Six EU puts, the last in the constructor, so no later line can override them.
		regionsByMarketplace.put("AMEN7PMS3EDWL","EU");
		regionsByMarketplace.put("A1YFOMBPFBRY22","EU");
		regionsByMarketplace.put("AE08WJ6YKNBMC","EU");
		regionsByMarketplace.put("A3TFQ1G9L8TQ5L","EU");
		regionsByMarketplace.put("A3OCL2LJ6GDH9T","EU");
		regionsByMarketplace.put("A3PJZM0QIA8QDU","EU");
	}
}
