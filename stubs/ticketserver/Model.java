// Part of the ticket server stand-in: the seed data (seed.json) and the in-memory state it keeps.
package ticketserver;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** seed.json 的结构，运行时也直接用作状态 */
final class Model {
	static class Seed {
		Map<String, String> version;
		int payMinutes;
		int bookMinutes;
		String merchantKey;
		List<Map<String, String>> insurance;
		List<City> cities;
		List<Route> routes;
		List<Member> members;
	}

	static class City {
		String code, name;
		List<Station> stations;
	}

	static class Station {
		String code, name, zjm;
		int preDays;
	}

	static class Route {
		String bcbh, scdbm, ddzbm, fullPrice, halfPrice, studentPrice, isBx, isBjp, isXsp;
		String busCompanyCode, regsName, busCodeType;
		int seats;
		List<String> times;
	}

	static class Member {
		String memId, userName, password, trueName, pid, phone, email, address, postcode;
		List<Guest> guests = new ArrayList<>();
		List<Question> questions = new ArrayList<>();
	}

	static class Guest {
		String id, name, pid, phone, email;
	}

	static class Question {
		String id, theme, questionContent, questionType, quetionTime, answerContent, answerTime;
		String questionPerson, phone, email;
	}

	static class Passenger {
		String psgName, idCode, seatCode, price, psgBabyFlag, ticketType, insPrice;
	}

	static class Order {
		String orderId, orderNo, memId, bcbh, fcrq, fcsk, startStation, arriveStation;
		String payState = "005001", orderState = "001001", takeTicketNo = "", takfPw = "", remark = "", tradeNo = "";
		LocalDateTime orderTime;
		BigDecimal ticketMoney, insMoney;
		List<Passenger> passengers = new ArrayList<>();

		BigDecimal money() {
			return ticketMoney.add(insMoney);
		}
	}
}
